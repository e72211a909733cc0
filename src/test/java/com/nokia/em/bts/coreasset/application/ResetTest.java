/*
 * Checks the Reset tool on the simulated BTS. It runs either by name through
 * CoreAssetToolApplication on a ToolContext connected to bts1, or as a ResetSingle given a
 * context, a request and the hidden options directly. After a run, the test reads the site's
 * lastReset value from the connection's SiteConfig to see which kind of reset the BTS performed.
 * Variants of the site, made with Sites.withSite, make the BTS reject the reset or fail the
 * connectivity check.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.em.bts.coreasset.application.tools.ResetSingle;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.poseidon.util.ToolArguments;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResetTest {

    @TempDir
    Path sites;

    /**
     * The returned context keeps the connection whose SiteConfig lastReset reads, so the test can
     * observe what the tool changed.
     */
    private static ToolContext connect(String host) {
        ToolContext context = new ToolContext();
        context.connect(host, null, null, Collections.emptyMap());
        return context;
    }

    private static String lastReset(ToolContext context) {
        return context.getConnection().getSiteConfig().getValue("lastReset");
    }

    @Test
    void resetResetsTheBtsAndTitlesItsReportWithTheHost() throws Exception {
        ToolContext context = connect("bts1");
        assertEquals(0, CoreAssetToolApplication.findTool("Reset").execute(context, new ToolArguments())
                .getErrorCode());
        assertEquals("cold", lastReset(context));
        // The report is named after the host followed by the tool, and its last line is the host.
        assertTrue(Sites.report("bts1Reset").endsWith("\nbts1"));
    }

    @Test
    void aBtsThatRejectsTheResetGives69() throws Exception {
        Sites.withSite(sites, "locked", site -> site.replace(">unlocked<", ">locked<"), () -> {
            assertEquals(69, CoreAssetToolApplication.run(new String[] {"Reset", "locked"}).getErrorCode());
        });
        // interrupted while it waits for the BTS's answer, the reset is not taken for done
        Thread.currentThread().interrupt();
        // The interrupted wait gives the same 69 as the locked site, so the code alone does not
        // tell the two apart.
        assertEquals(69, reset(connect("bts1"), "bts1", new ToolArguments()));
    }

    /** The hidden options all set: connectivity pre-check, then a checked warm reset, then a cold one on failure. */
    @Test
    void checkedResetFallsBackToAColdResetWhenTheConnectivityCheckFails() throws Exception {
        ToolArguments all = new ToolArguments();
        // One "true" under the empty name turns on every hidden option at once.
        all.put("", List.of("true"));
        ToolContext context = connect("bts1");
        assertEquals(0, reset(context, "bts1", all));
        // On bts1 the connectivity check passes and the checked warm reset succeeds, so no cold
        // reset follows.
        assertEquals("warm", lastReset(context));
        // Changing ok to down makes the connectivity check fail, so the cold fallback runs and is
        // recorded even though the tool returns 69.
        Sites.withSite(sites, "cut", site -> site.replace(">ok<", ">down<"), () -> {
            ToolContext cut = connect("cut");
            assertEquals(69, reset(cut, "cut", all));
            assertEquals("cold", lastReset(cut));
        });
    }

    private static int reset(ToolContext context, String host, ToolArguments args) {
        ResetSingle reset = new ResetSingle();
        reset.setNodeName(host);
        return reset.execute(context, new ToolRequest(host, null, null), args).getErrorCode();
    }
}
