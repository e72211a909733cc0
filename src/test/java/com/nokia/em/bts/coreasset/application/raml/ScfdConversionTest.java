/*
 * Tests the SCFD conversion: ScfdFileReader gathering record groups and directives from a folder,
 * and DependenciesConverter applying each kind of record to a RAML tree. It also tests
 * RamlNameUtils.allocateId and the converter's reporting of invalid records. SCF and read are
 * shared with the package's other tests. Records are built by splitting a line on single spaces,
 * so each field is one token and the converter picks its method by the first field.
 */
package com.nokia.em.bts.coreasset.application.raml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.em.bts.coreasset.application.raml.convertSCFD.DependenciesConverter;
import com.nokia.em.bts.coreasset.application.raml.convertSCFD.RamlNameUtils;
import com.nokia.em.bts.coreasset.application.raml.convertSCFD.Record;
import com.nokia.em.bts.coreasset.application.raml.convertSCFD.ScfdFileReader;
import com.nokia.em.poseidon.frameworks.raml.RamlDocument;
import com.nokia.em.poseidon.frameworks.raml.RamlEntry;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;
import com.nokia.em.poseidon.frameworks.raml.RamlScalarAttribute;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScfdConversionTest {

    /**
     * The site comes first, with scalar values, a cells list of two items (lcrId 1 band 7, lcrId 2
     * band 3) and a plain features list. ANTU-1 (tilt 2) and ANTU-2 (tilt 4) follow, so
     * getChildren().get(0) and get(1) are ANTU-1 and ANTU-2.
     */
    static final String SCF = "<raml><cmData>"
            + "<managedObject class=\"BTS\" distName=\"BTS-1\" version=\"BTS20\"><p name=\"siteId\">1</p>"
            + "<p name=\"temperature\">40</p>"
            + "<list name=\"cells\"><item><p name=\"lcrId\">1</p><p name=\"band\">7</p></item>"
            + "<item><p name=\"lcrId\">2</p><p name=\"band\">3</p></item></list>"
            + "<list name=\"features\"><p>Tilt</p><p>Reset</p></list></managedObject>"
            + "<managedObject class=\"ANTU\" distName=\"BTS-1/ANTU-1\" version=\"BTS20\"><p name=\"unitId\">1</p>"
            + "<p name=\"tilt\">2</p></managedObject>"
            + "<managedObject class=\"ANTU\" distName=\"BTS-1/ANTU-2\" version=\"BTS20\"><p name=\"unitId\">2</p>"
            + "<p name=\"tilt\">4</p></managedObject></cmData></raml>";

    @TempDir
    Path folder;

    static RamlNode read(Path folder, String raml) throws Exception {
        // The nanoTime suffix gives each call its own file, so a test that reads twice into one
        // folder keeps both models apart.
        Path file = folder.resolve("raml" + System.nanoTime() + ".xml");
        Files.writeString(file, raml);
        // Returns the first node of the first element, the site's managedObject, whose children
        // are the units.
        return new RamlDocument(file.toFile()).getElements().get(0).getNodes().get(0);
    }

    @Test
    void theReaderGivesARecordGroupPerFileOfTheFolder() throws Exception {
        // the masked path marker puts a blank around each character of the base path: "s" reads the folder " s "
        Path scfd = Files.createDirectories(Paths.get(" s "));
        try {
            Files.writeString(scfd.resolve("b.scfd"), "dependence_del_param BTS-* siteId 1 temperature\n");
            Files.writeString(scfd.resolve("a.scfd"), "{directive}\n\n");
            ScfdFileReader reader = new ScfdFileReader("s");
            // every line starts with the masked comment marker: the groups are empty, and there are no directives
            assertEquals(List.of(List.of(), List.of()), reader.getRecordGroups());
            assertEquals(List.of(), reader.getDirectives());
        } finally {
            // The empty name resolves to the folder itself, which is deleted last, once the two
            // files are gone.
            for (String name : new String[] {"a.scfd", "b.scfd", ""}) {
                Files.deleteIfExists(scfd.resolve(name));
            }
        }
        // with key overrides the folder's (masked) mapping file names the files: unreadable, so none
        assertEquals(List.of(), new ScfdFileReader(folder.toString(), Map.of("set", "key")).getRecordGroups());
    }

    @Test
    void eachKindOfRecordChangesTheDocument() throws Exception {
        RamlNode root = read(folder, SCF);
        DependenciesConverter converter = new DependenciesConverter(root);
        // Applied in order: the two moves at the end take cell items out of the cells list, which
        // is why one cell is left.
        for (String record : new String[] {
                "dependence_add_param BTS-*/ANTU-* unitId 1 power 40",
                "dependence_add_param BTS-*/ANTU-* unitId 1 tilt 9",
                "dependence_mod_param BTS-*/ANTU-* unitId 2 tilt 6",
                "dependence_del_param BTS-* siteId 1 temperature",
                "dependence_mod_list_param BTS-* cells lcrId 1 band 7 power 20",
                "array_to_list BTS-* features featureItems feature",
                "dependence_add_param_add_list BTS-* cells lcrId 2 BTS-1/ANTU-* moved",
                "dependence_list_move_param BTS-* cells lcrId 1 band BTS-1/ANTU-1 cellBand",
                "dependence_move_list_item BTS-* cells lcrId 2 BTS-1/ANTU-2 moved"}) {
            converter.convert(new Record(Arrays.asList(record.split(" "))));
        }
        RamlNode antu1 = root.getChildren().get(0);
        RamlNode antu2 = root.getChildren().get(1);
        assertEquals("40", antu1.getLink("power").getValue());
        // ANTU-1 already has a tilt, so adding tilt 9 keeps the existing 2; only the missing power
        // is added.
        assertEquals("2", antu1.getLink("tilt").getValue());
        // The power record matched unitId 1 only, so ANTU-2 gains nothing.
        assertNull(antu2.getLink("power"));
        assertEquals("6", antu2.getLink("tilt").getValue());
        assertNull(root.getLink("temperature"));
        List<RamlEntry> cells = ((RamlScalarAttribute) root.getAttribute("cells")).getEntries();
        // The item with lcrId 2 was moved to ANTU-2, and the remaining item (lcrId 1) gained power
        // 20 and lost band 7 to ANTU-1's cellBand.
        assertEquals(1, cells.size());
        assertEquals("20", cells.get(0).getLink("power").getValue());
        assertNull(cells.get(0).getLink("band"));
        assertEquals("7", antu1.getLink("cellBand").getValue());
        assertNull(root.getAttribute("features"));
        List<RamlEntry> features = ((RamlScalarAttribute) root.getAttribute("featureItems")).getEntries();
        assertEquals("Reset", features.get(1).getLink("feature").getValue());
        // The list was added to every unit matching BTS-1/ANTU-*, but only ANTU-2 received the
        // moved item, with band 3.
        assertEquals(0, ((RamlScalarAttribute) antu1.getAttribute("moved")).getEntries().size());
        assertEquals("3", ((RamlScalarAttribute) antu2.getAttribute("moved")).getEntries().get(0).getLink("band")
                .getValue());
        // All nine records applied, so none is reported invalid.
        assertEquals(List.of(), converter.getInvalidRecords());

        // an item without the parameter to move is passed over, and the next matching item's parameter moves
        RamlNode bts = read(folder, "<raml><cmData><managedObject class=\"BTS\" distName=\"BTS-1\" version=\"BTS20\">"
                + "<list name=\"cells\"><item><p name=\"band\">7</p></item>"
                + "<item><p name=\"band\">7</p><p name=\"power\">20</p></item></list></managedObject>"
                + "<managedObject class=\"ANTU\" distName=\"BTS-1/ANTU-1\" version=\"BTS20\"><p name=\"unitId\">1</p>"
                + "</managedObject></cmData></raml>");
        new DependenciesConverter(bts).convert(new Record(Arrays.asList(
                "dependence_list_move_param BTS-* cells band 7 power BTS-1/ANTU-1 cellPower".split(" "))));
        assertEquals("20", bts.getChildren().get(0).getLink("cellPower").getValue());
    }

    @Test
    void aUniqueIdIsAFreeIdOfItsRange() {
        // With 1 and 3 taken in the range 1 to 3, 2 is the only free id. With all three taken,
        // allocateId throws instead of returning.
        assertEquals(2, RamlNameUtils.allocateId(new HashSet<>(Set.of(1, 3)), 1, 3));
        assertThrows(IllegalStateException.class, () -> RamlNameUtils.allocateId(new HashSet<>(Set.of(1, 2, 3)), 1, 3));
    }

    @Test
    void aRecordWithTooFewFieldsOrNoMethodIsReportedInvalidAndChangesNothing() throws Exception {
        RamlNode root = read(folder, SCF);
        // The node list's text is kept as a snapshot, so any change by the invalid records shows
        // up as a differing string.
        String before = root.getModel().getNodes().toString();
        DependenciesConverter converter = new DependenciesConverter(root);
        // dependence_mod_param takes six fields, as in "unitId 2 tilt 6" above; this one lacks the
        // new value.
        Record shortRecord = new Record(Arrays.asList("dependence_mod_param", "BTS-*/ANTU-*", "unitId", "2", "tilt"));
        Record unknown = new Record(Arrays.asList("dependence_unknown", "BTS-*"));
        converter.convert(shortRecord);
        converter.convert(unknown);
        // array_to_list gets three fields where the valid record above has five.
        converter.convert(new Record(Arrays.asList("array_to_list", "BTS-*", "features")));
        assertEquals(before, root.getModel().getNodes().toString());
        // Each of the three records is reported once, including the one with an unknown method.
        assertEquals(3, converter.getInvalidRecords().size());
        assertTrue(converter.getInvalidRecords().contains(unknown));
    }
}
