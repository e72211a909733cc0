package com.nokia.em.bts.coreasset.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.em.bts.coreasset.application.tools.LogDataLevelImpl;
import com.nokia.em.bts.coreasset.application.tools.ToolImpl;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.poseidon.util.ToolArguments;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The tools that change settings of the BTS, run on the simulated BTS bts1. Hidden options are given with the empty
 * name, which sets them all at once.
 */
class SettingToolsTest {

    /** Runs the tool on a context of its own on bts1 and returns the BTS's state after the run. */
    private static SiteConfig runOnBts1(ToolImpl tool, String hiddenOptions, int expectedCode) {
        ToolContext context = new ToolContext();
        context.connect("bts1", null, null, Collections.emptyMap());
        ToolArguments arguments = new ToolArguments();
        if (hiddenOptions != null) {
            arguments.put("", List.of(hiddenOptions));
        }
        assertEquals(expectedCode, tool.execute(context, arguments).getErrorCode());
        return context.getConnection().getSiteConfig();
    }

    @Test
    void changeRadParamsAppliesTheParametersItIsGiven() throws Exception {
        Files.deleteIfExists(Paths.get("bts1ChangeRADParams"));
        assertEquals(3, CoreAssetToolApplication.run(new String[] {"ChangeRADParams", "bts1"}).getErrorCode());
        assertTrue(Files.exists(Paths.get("bts1ChangeRADParams")));
        // the value splits into parameter 1, its value 3 and the address 2
        SiteConfig bts = runOnBts1(CoreAssetToolApplication.findTool("ChangeRADParams"), "132", 0);
        assertEquals("3", bts.getValue("2/1"));
    }

    @Test
    void changeRadParamsRejectsMalformedParametersAndUnknownAddresses() {
        assertEquals(64, CoreAssetToolApplication.run(new String[] {"ChangeRADParams", "bts1", "=1"}).getErrorCode());
        assertEquals(64, CoreAssetToolApplication.run(new String[] {"ChangeRADParams", "bts1", "=1234"})
                .getErrorCode());
        SiteConfig bts = runOnBts1(CoreAssetToolApplication.findTool("ChangeRADParams"), "139", 65);
        assertNull(bts.getValue("9/1"));
    }

    @Test
    void logDataLevelSetsTheLevelItsToolSupplies() {
        assertEquals(0, CoreAssetToolApplication.run(new String[] {"LogDataLevel", "bts1"}).getErrorCode());
        SiteConfig bts = runOnBts1(new LogDataLevelImpl("LogDataLevel") {
            @Override
            public String getDataLevelKey() {
                return "traceLevel";
            }

            @Override
            public String getDataLevelValue() {
                return "3";
            }
        }, null, 0);
        assertEquals("3", bts.getValue("traceLevel"));
    }
}
