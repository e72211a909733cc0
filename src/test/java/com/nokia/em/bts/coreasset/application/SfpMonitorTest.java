/*
 * Tests the SFP monitoring code at three levels. It runs the SFPMonitor tool end to end on the
 * simulated BTS and checks its report file. It checks the parsers that merge delivered link data
 * into a list of known links. It checks SfpReportBuilder, which turns links, modules and
 * measurements into semicolon-separated label, row and unit lines. Helpers build modules and links
 * by id so each test sets up exactly the entries it compares, and XML fragments become DOM
 * elements through the JDK's DocumentBuilder.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.em.bts.coreasset.application.sfp.SfpReportOptions;
import com.nokia.em.bts.coreasset.application.sfp.model.SfpReportModel;
import com.nokia.em.bts.coreasset.application.sfp.parser.FieldKind;
import com.nokia.em.bts.coreasset.application.sfp.parser.LinkAttribute;
import com.nokia.em.bts.coreasset.application.sfp.parser.NodeParser;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpLinkEntry;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpLinkPair;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpLinkResolver;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpModule;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpParameterId;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpParser;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpParserSource;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpPart;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpTransceiver;
import com.nokia.em.bts.coreasset.application.sfp.parser.SfpXmlParser;
import com.nokia.em.bts.coreasset.application.sfp.report.SfpReportBuilder;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.poseidon.frameworks.raml.RamlLink;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class SfpMonitorTest {

    /**
     * Report lines are split on the platform line separator, so the expected rows are joined with
     * it too.
     */
    private static final String NL = System.lineSeparator();

    @TempDir
    Path sites;

    /**
     * Parses the string as a whole document and returns its root element, which the parsers take
     * as the node to merge.
     */
    private static Element node(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getDocumentElement();
    }

    private static SfpModule module(String id) {
        SfpModule module = new SfpModule();
        module.setId(id);
        return module;
    }

    /**
     * Only the line code violation attribute is set; the ends may be null, as in the
     * violation-count test.
     */
    private static SfpLinkEntry link(String id, String violations, SfpModule endA, SfpModule endB) {
        SfpLinkEntry link = new SfpLinkEntry();
        link.setId(id);
        link.setAttribute(LinkAttribute.LINE_CODE_VIOLATIONS, violations);
        link.setEndA(endA);
        link.setEndB(endB);
        return link;
    }

    @Test
    void sfpMonitorReportsTheSfpDataTheBtsDelivered() throws Exception {
        // Deletes any report left by an earlier run so the check reads this run's file; the report
        // is named after the host alone.
        Files.deleteIfExists(Paths.get("bts1"));
        assertEquals(0, CoreAssetToolApplication.run(new String[] {"SFPMonitor", "bts1"}).getErrorCode());
        // the second delivery replaces the first: the masked names of the ends leave the link without id
        String[] report = Sites.report("bts1").split(NL);
        // One label line and two data lines; only the first and the last are checked.
        assertEquals(3, report.length);
        assertTrue(report[0].startsWith("Espoo North BTS20;LINK_TYPE;LINK_SPEED;BIT_ERROR_RATE;LINE_CODE_VIOLATIONS;"));
        assertTrue(report[2].startsWith(";optical;9830;0;5;;"));
    }

    @Test
    void sfpMonitorWithoutSfpDataGives140() throws Exception {
        // (?s) lets .* span line ends, so the whole sfpData block is removed even when it covers
        // several lines.
        Sites.withSite(sites, "nosfp", site -> site.replaceAll("(?s)<sfpData>.*</sfpData>", ""), () -> {
            assertEquals(140, CoreAssetToolApplication.run(new String[] {"SFPMonitor", "nosfp"}).getErrorCode());
        });
    }

    @Test
    void sfpParserMergesLinksIntoTheKnownOnes() throws Exception {
        SfpLinkEntry known = link("A-B", "7", module("A"), module("B"));
        NodeParser parser = new SfpParser(new SfpParserSource());
        // the data's names are the model's own; the names of ids and ends are masked, so the links come without them
        List<SfpLinkPair> created = parser.merge(node("<sfpData><link><LINK_TYPE>optical</LINK_TYPE>"
                + "<LINE_CODE_VIOLATIONS>3</LINE_CODE_VIOLATIONS><speedUnit>Mbit/s</speedUnit></link>"
                + "<sfp><VENDOR>Acme</VENDOR></sfp></sfpData>"), List.of(known));
        // merge returns a list with the known link first, as the same object, and the delivered
        // link appended after it.
        assertEquals(2, created.size());
        assertSame(known, created.get(0));
        SfpLinkPair link = created.get(1);
        assertNull(link.getId());
        assertNull(link.getEndA());
        assertEquals("optical", link.getAttribute(LinkAttribute.LINK_TYPE).get());
        assertEquals("3", link.getAttribute(LinkAttribute.LINE_CODE_VIOLATIONS).get());

        // Merging a second delivery into the first result replaces the link without id instead of
        // adding a third: LINK_TYPE becomes copper, and LINE_CODE_VIOLATIONS, absent from this
        // delivery, becomes empty instead of keeping 3.
        List<SfpLinkPair> updated = parser.merge(node("<sfpData><link><LINK_TYPE>copper</LINK_TYPE></link></sfpData>"),
                created);
        assertEquals(2, updated.size());
        assertSame(known, updated.get(0));
        assertEquals("copper", updated.get(1).getAttribute(LinkAttribute.LINK_TYPE).get());
        assertTrue(updated.get(1).getAttribute(LinkAttribute.LINE_CODE_VIOLATIONS).isEmpty());
    }

    @Test
    void sfpXmlParserKeepsTheEntriesOnDataOfMaskedNamesAndOnUnreadableData() throws Exception {
        List<SfpLinkPair> entries = new ArrayList<>(List.of(link("A-B", "7", module("A"), module("B"))));
        // A RAML delta that would delete link A-B, given as the element's text and not as child
        // elements.
        String delta = "<raml><cmData><managedObject class=\"SFPLINK\" distName=\"A-B\" operation=\"DELETE\"/>"
                + "</cmData></raml>";
        Element node = node("<sfpData/>");
        node.setTextContent(delta);
        // The same list object comes back with its one entry, both for this delta and for text
        // that is not XML.
        assertSame(entries, new SfpXmlParser().merge(node, entries));
        assertEquals(1, entries.size());
        node.setTextContent("no data");
        assertSame(entries, new SfpXmlParser().merge(node, entries));
        assertEquals(1, entries.size());
    }

    @Test
    void linksTakeTheModulesAndItemsOfTheirEndsIds() {
        SfpModule a = module("A");
        a.setParameter(SfpParameterId.VENDOR, "Acme");
        SfpTransceiver temperature = new SfpTransceiver();
        temperature.setId("B");
        temperature.setKind(FieldKind.MODULE_TEMPERATURE);
        SfpLinkEntry link = link("A-B", "0", module("A"), module("B"));
        // resolve swaps in part A for the link's end A by id, and the temperature item with id B
        // ends up on end B and not on A.
        SfpLinkResolver.resolve(new SfpParser(new SfpParserSource()), List.of(link), List.<SfpPart>of(a),
                List.of(temperature));
        assertSame(a, link.getEndA());
        assertSame(temperature, ((SfpModule) link.getEndB()).getItem(FieldKind.MODULE_TEMPERATURE));
        assertNull(a.getItem(FieldKind.MODULE_TEMPERATURE));
    }

    @Test
    void lineCodeViolationsTotalIsTheKnownLinksCount() {
        SfpParserSource source = new SfpParserSource();
        source.setRecords(List.of(link("A-B", "7", null, null), link("C-D", "2", null, null),
                link("E-F", null, null, null)));
        // Only the record with the same id counts: A-B gives 7 and C-D's 2 is not added. An id
        // with no record, a record without violations and a link without an id all give zero.
        assertEquals(BigInteger.valueOf(7), source.totalViolations(link("A-B", null, null, null)));
        assertEquals(BigInteger.ZERO, source.totalViolations(link("A-C", null, null, null)));
        assertEquals(BigInteger.ZERO, source.totalViolations(link("E-F", null, null, null)));
        assertEquals(BigInteger.ZERO, source.totalViolations(link(null, null, null, null)));
    }

    @Test
    void reportRowsShowTheLinksThatAreNotDeletedAndThePreviousReportsOthers() throws Exception {
        SfpReportModel model = new SfpReportModel();
        // The model chooses the columns: the two link attributes, then for each module the vendor
        // parameter and the temperature measurement.
        model.setLinkAttributes(List.of(LinkAttribute.LINK_TYPE, LinkAttribute.LINE_CODE_VIOLATIONS));
        model.setParameters(List.of(SfpParameterId.VENDOR));
        model.setMeasurements(List.of(FieldKind.MODULE_TEMPERATURE));
        SfpModule a = module("A");
        a.setParameter(SfpParameterId.VENDOR, "Acme");
        // The extra parameter is what the units line shows in A's vendor column, and the unit C
        // fills A's temperature column.
        a.setExtraParameter(SfpParameterId.VENDOR, "name");
        SfpTransceiver temperature = new SfpTransceiver();
        temperature.setKind(FieldKind.MODULE_TEMPERATURE);
        temperature.setInfo("41");
        temperature.setUnit("C");
        a.addItem(temperature);
        SfpModule b = module("B");
        b.setParameter(SfpParameterId.VENDOR, "Other");
        // B is marked deleted, so its columns stay empty in the A-B row although B has a vendor,
        // while its labels still appear.
        b.markDeleted();
        SfpLinkEntry deleted = link("C-D", "1", module("C"), module("D"));
        // A deleted link gets no row, so C-D is missing from the expected rows.
        deleted.setDeleted(true);
        // This node stands for an earlier report. E-F is not among the current links, so its row
        // is built from the node's LINK_TYPE. The A-B node is skipped because the current A-B link
        // already has a row.
        RamlNode gone = new RamlNode("E-F", "", "BTS20");
        gone.addLink(new RamlLink("LINK_TYPE", "copper"));
        SfpReportBuilder builder = new SfpReportBuilder(new SfpReportOptions(), model,
                SiteConfig.read(new File(System.getProperty("bts.sites"), "bts1.xml")), false);

        // Labels follow the model's order: the link attributes, then each module's parameter and
        // measurement, prefixed with the module id.
        assertEquals("site BTS20;LINK_TYPE;LINE_CODE_VIOLATIONS;A VENDOR;A MODULE_TEMPERATURE;B VENDOR;"
                + "B MODULE_TEMPERATURE", builder.buildLabels("site"));
        // In the A-B row LINK_TYPE is empty because only violations were set, then come 7, A's
        // vendor Acme, A's temperature 41, and empty columns for the deleted B.
        assertEquals("A-B;;7;Acme;41;;" + NL + "E-F;copper;;;;;", builder.buildRows(Map.of("A-B",
                link("A-B", "7", a, b), "C-D", deleted), List.of(gone, new RamlNode("A-B", "", "BTS20"))));
        assertEquals(";;;name;C;;", builder.buildUnits());
    }
}
