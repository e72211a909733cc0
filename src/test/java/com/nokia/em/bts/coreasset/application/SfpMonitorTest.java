package com.nokia.em.bts.coreasset.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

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

import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class SfpMonitorTest {

    private static Element node(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
                .getDocumentElement();
    }

    private static SfpModule module(String id) {
        SfpModule module = new SfpModule();
        module.setId(id);
        return module;
    }

    private static SfpLinkEntry link(String id, String violations, SfpModule endA, SfpModule endB) {
        SfpLinkEntry link = new SfpLinkEntry();
        link.setId(id);
        link.setAttribute(LinkAttribute.LINE_CODE_VIOLATIONS, violations);
        link.setEndA(endA);
        link.setEndB(endB);
        return link;
    }

    @Test
    void sfpParserMergesLinksIntoTheKnownOnes() throws Exception {
        SfpLinkEntry known = link("A-B", "7", module("A"), module("B"));
        NodeParser parser = new SfpParser(new SfpParserSource());
        // the data's names are the model's own; the names of ids and ends are masked, so the links come without them
        List<SfpLinkPair> created = parser.merge(node("<sfpData><link><LINK_TYPE>optical</LINK_TYPE>"
                + "<LINE_CODE_VIOLATIONS>3</LINE_CODE_VIOLATIONS><speedUnit>Mbit/s</speedUnit></link>"
                + "<sfp><VENDOR>Acme</VENDOR></sfp></sfpData>"), List.of(known));
        assertEquals(2, created.size());
        assertSame(known, created.get(0));
        SfpLinkPair link = created.get(1);
        assertNull(link.getId());
        assertNull(link.getEndA());
        assertEquals("optical", link.getAttribute(LinkAttribute.LINK_TYPE).get());
        assertEquals("3", link.getAttribute(LinkAttribute.LINE_CODE_VIOLATIONS).get());

        List<SfpLinkPair> updated = parser.merge(node("<sfpData><link><LINK_TYPE>copper</LINK_TYPE></link></sfpData>"),
                created);
        assertEquals(2, updated.size());
        assertSame(known, updated.get(0));
        assertEquals("copper", updated.get(1).getAttribute(LinkAttribute.LINK_TYPE).get());
        assertTrue(updated.get(1).getAttribute(LinkAttribute.LINE_CODE_VIOLATIONS).isEmpty());
    }

    @Test
    void sfpXmlParserKeepsTheEntriesOnDataOfMaskedNamesAndDropsThemOnUnreadableData() throws Exception {
        List<SfpLinkPair> entries = new ArrayList<>(List.of(link("A-B", "7", module("A"), module("B"))));
        String delta = "<raml><cmData><managedObject class=\"SFPLINK\" distName=\"A-B\" operation=\"DELETE\"/>"
                + "</cmData></raml>";
        Element node = node("<sfpData/>");
        node.setTextContent(delta);
        assertSame(entries, new SfpXmlParser().merge(node, entries));
        assertEquals(1, entries.size());
        node.setTextContent("no data");
        assertTrue(new SfpXmlParser().merge(node, entries).isEmpty());
    }

    @Test
    void linksTakeTheModulesAndItemsOfTheirEndsIds() {
        SfpModule a = module("A");
        a.setParameter(SfpParameterId.VENDOR, "Acme");
        SfpTransceiver temperature = new SfpTransceiver();
        temperature.setId("B");
        temperature.setKind(FieldKind.MODULE_TEMPERATURE);
        SfpLinkEntry link = link("A-B", "0", module("A"), module("B"));
        SfpLinkResolver.resolve(new SfpParser(new SfpParserSource()), List.of(link), List.<SfpPart>of(a),
                List.of(temperature));
        assertSame(a, link.getEndA());
        assertSame(temperature, ((SfpModule) link.getEndB()).getItem(FieldKind.MODULE_TEMPERATURE));
        assertNull(a.getItem(FieldKind.MODULE_TEMPERATURE));
    }

    @Test
    void lineCodeViolationsTotalIsTheKnownLinksCount() {
        SfpParserSource source = new SfpParserSource();
        source.setRecords(List.of(link("A-B", "7", null, null), link("C-D", "2", null, null)));
        assertEquals(BigInteger.valueOf(7), source.totalViolations(link("A-B", null, null, null)));
        assertEquals(BigInteger.ZERO, source.totalViolations(link("A-C", null, null, null)));
        assertEquals(BigInteger.ZERO, source.totalViolations(link(null, null, null, null)));
    }
}
