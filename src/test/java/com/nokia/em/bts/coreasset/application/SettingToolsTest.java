package com.nokia.em.bts.coreasset.application;

import static com.nokia.em.bts.coreasset.application.CoreAssetToolApplication.findTool;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.em.bts.coreasset.application.tools.LogDataLevelImpl;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.poseidon.util.ToolArguments;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/**
 * The tools that change settings of the BTS or test it, run on the simulated BTS bts1. Hidden options are given with
 * the empty name, which sets them all (and the worker threads and retries) at once.
 */
class SettingToolsTest {

    private static ToolContext bts1() {
        ToolContext context = new ToolContext();
        context.connect("bts1", null, null, Collections.emptyMap());
        return context;
    }

    private static ToolArguments hidden(String value) {
        ToolArguments arguments = new ToolArguments();
        arguments.put("", List.of(value));
        return arguments;
    }

    private static SiteConfig state(ToolContext context) {
        return context.getConnection().getSiteConfig();
    }

    /** Runs the tool without options, which ends with 3 (missing parameters) and a report. */
    private static void assertMissingParameters(String tool) throws Exception {
        Files.deleteIfExists(Paths.get("bts1" + tool));
        assertEquals(3, CoreAssetToolApplication.run(new String[] {tool, "bts1"}).getErrorCode());
        assertTrue(Files.exists(Paths.get("bts1" + tool)));
    }

    @Test
    void changeRadParamsAppliesTheParametersItIsGiven() throws Exception {
        assertMissingParameters("ChangeRADParams");
        // the value splits into parameter 1, its value 3 and the address 2
        ToolContext bts = bts1();
        assertEquals(0, findTool("ChangeRADParams").execute(bts, hidden("132")).getErrorCode());
        assertEquals("3", state(bts).getValue("2/1"));
    }

    @Test
    void changeRadParamsRejectsMalformedParametersAndUnknownAddresses() {
        assertEquals(64, CoreAssetToolApplication.run(new String[] {"ChangeRADParams", "bts1", "=1"}).getErrorCode());
        ToolContext bts = bts1();
        assertEquals(65, findTool("ChangeRADParams").execute(bts, hidden("139")).getErrorCode());
    }

    @Test
    void logDataLevelSetsTheLevelItsToolSupplies() {
        assertEquals(0, CoreAssetToolApplication.run(new String[] {"LogDataLevel", "bts1"}).getErrorCode());
        ToolContext bts = bts1();
        LogDataLevelImpl tool = new LogDataLevelImpl("LogDataLevel") {
            @Override
            public String getDataLevelKey() {
                return "traceLevel";
            }

            @Override
            public String getDataLevelValue() {
                return "3";
            }
        };
        assertEquals(0, tool.execute(bts, new ToolArguments()).getErrorCode());
        assertEquals("3", state(bts).getValue("traceLevel"));
    }

    @Test
    void ipTestEndsWithTheOutcomeOfTheBtsResponse() throws Exception {
        assertMissingParameters("IPTest");
        // the response's outcome is read under masked (empty) markers, which the handling never finds: 89
        assertEquals(89, CoreAssetToolApplication.run(new String[] {"IPTest", "bts1", "=1"}).getErrorCode());
    }

    @Test
    void tiltToolsParseTheirRangesAndFindTheUnits() throws Exception {
        assertMissingParameters("SetTilt");
        assertMissingParameters("SetTiltRange");
        // bts1 has no unit 3
        assertEquals(95, CoreAssetToolApplication.run(new String[] {"SetTilt", "bts1", "=3"}).getErrorCode());
        assertEquals(95, CoreAssetToolApplication.run(new String[] {"SetTiltRange", "bts1", "=3"}).getErrorCode());
    }

    @Test
    void tiltToolsMoveTheUnitAndWaitForItsStatus() throws Exception {
        // both tools at once tilt unit 1 to 1 degree: the BTS moves the unit, but the tools look for the unit and
        // status in its notification under masked (empty) names, so each waits out its time and ends with 94
        ToolContext range = bts1();
        CompletableFuture<Integer> rangeCode = CompletableFuture
                .supplyAsync(() -> findTool("SetTiltRange").execute(range, hidden("1")).getErrorCode());
        ToolContext tilt = bts1();
        assertEquals(94, findTool("SetTilt").execute(tilt, hidden("1")).getErrorCode());
        assertEquals(94, rangeCode.get());
        assertEquals("1.0", state(tilt).getAntennaUnits().get(0).getValue("tilt"));
        assertEquals("1.0", state(range).getAntennaUnits().get(0).getValue("tilt"));
    }
}
