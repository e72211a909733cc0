/*
 * Tests ResourceMerger.merge, which rewrites the existing RAML model in place so that it holds
 * only its differences against a generated model. It also tests MergeHelper.scaleValue. Both
 * models come from ScfdConversionTest.SCF through its read helper, and the generated one is
 * altered by string replacements, so each assertion traces back to one replaced fragment. The
 * model's node order is site, ANTU-1, ANTU-2, which the index lookups rely on.
 */
package com.nokia.em.bts.coreasset.application.raml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.nokia.em.bts.coreasset.application.raml.frameworks.MergeHelper;
import com.nokia.em.bts.coreasset.application.raml.frameworks.ResourceMerger;
import com.nokia.em.poseidon.frameworks.raml.RamlListAttribute;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;
import com.nokia.em.poseidon.frameworks.raml.metadata.RamlMetadata;
import com.nokia.em.poseidon.frameworks.raml.metadata.values.MetaValue;
import com.nokia.em.poseidon.frameworks.raml.metadata.values.RangeValue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceMergerTest {

    @TempDir
    Path folder;

    @Test
    void theExistingModelBecomesItsChangesAgainstTheGeneratedOne() throws Exception {
        RamlNode existing = ScfdConversionTest.read(folder, ScfdConversionTest.SCF);
        // The edits raise ANTU-1's tilt from 2 to 5 and add power 40, drop the site's temperature,
        // swap the features list for a bands list, and rename ANTU-2 to ANTU-3.
        RamlNode generated = ScfdConversionTest.read(folder, ScfdConversionTest.SCF
                .replace("<p name=\"tilt\">2</p>", "<p name=\"tilt\">5</p><p name=\"power\">40</p>")
                .replace("<p name=\"temperature\">40</p>", "")
                .replace("<list name=\"features\"><p>Tilt</p><p>Reset</p></list>", "<list name=\"bands\"><p>7</p></list>")
                .replace("BTS-1/ANTU-2", "BTS-1/ANTU-3"));
        // Node 2 (ANTU-2) is taken before the merge, because the merge rewrites the node list and
        // the test then checks this same object.
        RamlNode unchanged = existing.getModel().getNodes().get(2);

        // merge hands back the existing root itself, not a new tree, so all later checks read the
        // existing model.
        assertSame(existing, ResourceMerger.getInstance().merge(existing, generated));
        List<RamlNode> changes = existing.getModel().getNodes();
        // the site: the removed value emptied, the removed list emptied, the new list added, unchanged ones dropped
        assertEquals(List.of(existing, changes.get(1), unchanged, changes.get(3)), changes);
        assertEquals("", existing.getLink("temperature").getValue());
        // siteId is equal in both models and is dropped, leaving the emptied temperature as the
        // site's only link; cells is equal too and disappears.
        assertEquals(1, existing.getLinks().size());
        assertEquals(0, ((RamlListAttribute) existing.getAttribute("features")).getValues().size());
        assertEquals("7", ((RamlListAttribute) existing.getAttribute("bands")).getValues().get(0).getValue());
        assertNull(existing.getAttribute("cells"));
        // ANTU-1: the changed and the new value; ANTU-2, absent from the generated model: emptied; ANTU-3: added
        assertEquals("5", changes.get(1).getLink("tilt").getValue());
        assertEquals("40", changes.get(1).getLink("power").getValue());
        assertEquals(List.of(), unchanged.getLinks());
        // The node that exists only in the generated model is appended after the existing ones, at
        // index 3.
        assertEquals("BTS-1/ANTU-3", changes.get(3).getName());
    }

    @Test
    void aPreservedValueKeepsTheExistingValueAndAnUnchangedModelLeavesNothing() throws Exception {
        RamlNode existing = ScfdConversionTest.read(folder, ScfdConversionTest.SCF);
        RamlNode generated = ScfdConversionTest.read(folder,
                ScfdConversionTest.SCF.replace("<p name=\"tilt\">2</p>", "<p name=\"tilt\">5</p>"));
        // ANTU-1's tilt (5 against 2) is the only difference, and this metadata makes the merge
        // keep the existing value. So no node differs, and even the site root leaves the node
        // list.
        generated.getChildren().get(0).getLink("tilt").setMetadata(new RamlMetadata("tilt", false, true, null));
        ResourceMerger.getInstance().merge(existing, generated);
        assertEquals(List.of(), existing.getModel().getNodes());
    }

    @Test
    void scaleValueScalesByTheRangeExceptSpecialValues() {
        // The range below takes 255.0 as its special value.
        RamlMetadata meta = new RamlMetadata("tilt", false, false, new RangeValue(90, 10, 30.0, List.of(255.0)));
        // A regular value, 75, comes back scaled to "5". The listed special value 255 comes back
        // as "255", untouched by the range.
        assertEquals("5", MergeHelper.scaleValue(new MetaValue(75), meta));
        assertEquals("255", MergeHelper.scaleValue(new MetaValue("255"), meta));
    }
}
