/*
 * Checks the fault diagnosis tool in two ways: through CoreAssetToolApplication.run with the tool
 * name and host as arguments, and by calling FaultDiagnosisSingle directly. A direct call either
 * gets a ToolContext that is already connected, or gets a null context so that the Single connects
 * itself. Each test compares the error code of the result, and reads reports back from the working
 * directory through Sites.report. Variants of the simulated BTS come from Sites.withSite, which
 * writes an edited copy of bts1's site file into the temporary folder and points bts.sites at it
 * only while the body runs.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.em.bts.coreasset.application.tools.FaultDiagnosisSingle;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.poseidon.util.ToolArguments;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FaultDiagnosisTest {

    /**
     * JUnit creates this folder for the test and removes it afterwards; Sites.withSite writes the
     * edited host file into it.
     */
    @TempDir
    Path sites;

    @Test
    void faultDiagnosisSucceedsWhenTheScenarioReportsSuccess() throws Exception {
        assertEquals(0, CoreAssetToolApplication.run(new String[] {"FaultDiagnosis", "bts1"}).getErrorCode());
        // The report is named after the host followed by the tool name, and the check matches one
        // whole line of the five space-separated values, so the newline on each side is part of
        // the match.
        assertTrue(Sites.report("bts1FaultDiagnosis").contains("\n1  1  0  0  0\n"));
        // A one-element array lets the anonymous subclass in diagnoseOnItsOwn store a value the
        // test reads afterwards, since a captured local must be effectively final.
        boolean[] released = new boolean[1];
        assertEquals(0, diagnoseOnItsOwn("bts1", released));
        assertTrue(released[0]);
    }

    /** Interrupted while it waits for the scenario's final status, the Single stops waiting: not completed, 8. */
    @Test
    void anInterruptEndsTheWaitForTheFinalStatus() {
        boolean[] released = new boolean[1];
        // The flag is set on the calling thread before execute, so the Single starts its wait with
        // the interrupt already pending; released[0] then shows that the context is still released
        // on that path.
        Thread.currentThread().interrupt();
        assertEquals(8, diagnoseOnItsOwn("bts1", released));
        assertTrue(released[0]);
    }

    @Test
    void anUnknownHostGives5AndAnUnsupportedTechnology230() throws Exception {
        assertEquals(5, CoreAssetToolApplication.run(new String[] {"FaultDiagnosis", "nohost"}).getErrorCode());
        boolean[] released = new boolean[1];
        assertEquals(5, diagnoseOnItsOwn("nohost", released));
        assertTrue(released[0]);
        // Only the technologyType value of the copied site changes, so the host is found and the
        // run reaches the technology check, which gives 230.
        Sites.withSite(sites, "gsm", site -> site.replace("\"technologyType\">40", "\"technologyType\">7"), () -> {
            assertEquals(230, CoreAssetToolApplication.run(new String[] {"FaultDiagnosis", "gsm"}).getErrorCode());
        });
    }

    /** Each retry waits for its own scenario: the failure of the first is not taken for the end of the next. */
    @Test
    void aBtsWithoutTechLogGives233OnEveryTry() throws Exception {
        Sites.withSite(sites, "nolog", site -> site.replaceAll("<p name=\"techLog\">.*</p>", ""), () -> {
            assertEquals(233, CoreAssetToolApplication.run(new String[] {"FaultDiagnosis", "nolog"}).getErrorCode());
        });
    }

    @Test
    void itemFilterLogTypeAndFeatureChecksGiveTheirCodes() throws Exception {
        // The one value fills every hidden option at once, and 123456 and 7 each trip a different
        // check on bts1.
        assertEquals(231, diagnose("bts1", "123456"));
        assertEquals(232, diagnose("bts1", "7"));
        // Without the FaultDiagnosis entry in the copied site, the value 7, which gave 232 on
        // bts1, now stops earlier at the feature check with 170.
        Sites.withSite(sites, "plain", site -> site.replace("<p>FaultDiagnosis</p>", ""), () -> {
            assertEquals(170, diagnose("plain", "7"));
        });
    }

    /** Runs the Single with the hidden options (item filter and log type) set to the value. */
    private static int diagnose(String host, String hidden) {
        ToolContext context = new ToolContext();
        context.connect(host, null, null, Collections.emptyMap());
        ToolArguments args = new ToolArguments();
        // The empty key is the name the hidden options are read under, so this single list sets
        // all of them.
        args.put("", List.of(hidden));
        FaultDiagnosisSingle single = new FaultDiagnosisSingle();
        single.setNodeName(host);
        return single.execute(context, new ToolRequest(host, null, null), args).getErrorCode();
    }

    /** Runs the Single without a context, so that it connects itself; released tells whether it released that one. */
    private static int diagnoseOnItsOwn(String host, boolean[] released) {
        FaultDiagnosisSingle single = new FaultDiagnosisSingle() {
            @Override
            protected void releaseContext(ToolContext context, boolean created) {
                // Records the created flag that the Single passes in, then still delegates so the
                // real release runs as usual.
                released[0] = created;
                super.releaseContext(context, created);
            }
        };
        single.setNodeName(host);
        // The null context makes the Single open its own connection to the host, which is the one
        // whose release is recorded above.
        return single.execute(null, new ToolRequest(host, null, null), new ToolArguments()).getErrorCode();
    }
}
