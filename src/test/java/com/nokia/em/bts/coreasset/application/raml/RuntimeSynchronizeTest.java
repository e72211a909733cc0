/*
 * Tests RuntimeSynchronize's parsing of its model file and the synchronizers that ValueDecoder
 * builds from a text rule. The site is bts1.xml from the folder named by the system property
 * bts.sites, and the RAML root is ScfdConversionTest.SCF altered so that the rule finds its units.
 * A synchronizer returns true when it changed the RAML and false when nothing was left to change.
 */
package com.nokia.em.bts.coreasset.application.raml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.RuntimeSynchronize;
import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.synchronizer.Synchronizer;
import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util.RamlModel;
import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util.RamlParser;
import com.nokia.em.bts.coreasset.application.raml.runtime.runtimeSynchronize.util.ValueDecoder;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RuntimeSynchronizeTest {

    @TempDir
    Path folder;

    @Test
    void theModelFileParsesAndASynchronizerBringsTheDeviceInLineWithTheSite() throws Exception {
        // the model's element names are masked, so it yields no resources and no rules
        RamlModel model = RamlParser.parse(RuntimeSynchronize.MODEL);
        assertEquals(List.of(), model.getRules());
        assertEquals(List.of(), model.getResources());

        // The test needs the bts.sites system property, or Paths.get fails on a null first part.
        SiteConfig site = SiteConfig.read(Paths.get(System.getProperty("bts.sites"), "bts1.xml").toFile());
        // the rule path's separator is masked too: its first character names the class, its second the field
        RamlNode root = ScfdConversionTest.read(folder, ScfdConversionTest.SCF.replace("BTS-1", "BTS-1001")
                .replace("class=\"ANTU\"", "class=\"A\"").replace("<p name=\"tilt\">4</p>", "<p name=\"T\">4.5</p>"));
        Synchronizer tilt = ValueDecoder.toSynchronizer("BTS-1001 tilt AT");
        // The first call writes T on the first unit as "2.0" and leaves the second unit's 4.5
        // alone.
        assertTrue(tilt.synchronize(site, root));
        assertEquals("2.0", root.getChildren().get(0).getLink("T").getValue());
        assertEquals("4.5", root.getChildren().get(1).getLink("T").getValue());
        // The second call finds the root already in line and reports false; the module-level
        // synchronize, whose model has no rules, reports false as well.
        assertFalse(tilt.synchronize(site, root));
        assertFalse(RuntimeSynchronize.synchronize(site, root));
    }

    @Test
    void unitsOfAnotherSiteChangeNothing() throws Exception {
        SiteConfig site = SiteConfig.read(Paths.get(System.getProperty("bts.sites"), "bts1.xml").toFile());
        RamlNode root = ScfdConversionTest.read(folder, ScfdConversionTest.SCF.replace("class=\"ANTU\"", "class=\"A\""));
        // Here the root keeps the name BTS-1, and with the same site configuration the rule
        // changes nothing: no T link appears on the first unit.
        assertFalse(ValueDecoder.toSynchronizer("BTS-1 tilt AT").synchronize(site, root));
        assertNull(root.getChildren().get(0).getLink("T"));
    }
}
