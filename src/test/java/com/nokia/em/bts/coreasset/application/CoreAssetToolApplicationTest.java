/*
 * Runs the command-line application end to end and checks the error code of each run's result. The
 * cases are listing the tools, an unknown tool, connection failures, and site variants written by
 * text replacement into a temporary folder. Two tests subclass the temperature tool. One shows
 * that a Single given no context creates its own connection and releases it. The other shows that
 * targets running at once never share one Single instance.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.em.bts.coreasset.application.tools.GetTemperatureImpl;
import com.nokia.em.bts.coreasset.application.tools.GetTemperatureSingle;
import com.nokia.em.bts.coreasset.application.tools.OperationResult;
import com.nokia.em.bts.coreasset.application.tools.ToolBase;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.poseidon.util.ToolArguments;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CoreAssetToolApplicationTest {

    /**
     * JUnit supplies a fresh temporary directory per test; the site variants made by
     * Sites.withSite are written there.
     */
    @TempDir
    Path sites;

    @Test
    void withoutToolNamePrintsTheToolNames() {
        // stdout is restored in finally, so a failing main cannot leave later tests printing into
        // the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            CoreAssetToolApplication.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("GetSite"));
        assertTrue(printed.toString().contains("GetTemperature"));
    }

    @Test
    void unknownToolEndsWithMissingParameters() {
        // An unknown tool name gives error code 3.
        assertEquals(3, CoreAssetToolApplication.run(new String[] {"NoSuchTool", "bts1"}).getErrorCode());
    }

    @Test
    void getSiteReportsTheSiteOfTheBts() throws Exception {
        assertEquals(0, CoreAssetToolApplication.run(new String[] {"GetSite", "bts1"}).getErrorCode());
        // The expected text follows getSiteInfo's format of name, id and version.
        assertTrue(Sites.report("bts1GetSite").contains("Espoo North, id 1001, version BTS20"));
    }

    @Test
    void getTemperatureReportsTheReadingOfTheBts() throws Exception {
        // Each variant is the base site with one text replaced, here the reading 41.5 C turned
        // into 38 C, and the report must show the new value.
        Sites.withSite(sites, "warm", site -> site.replace("41.5 C", "38 C"), () -> {
            assertEquals(0, CoreAssetToolApplication.run(new String[] {"GetTemperature", "warm"}).getErrorCode());
            assertTrue(Sites.report("warm").contains("38 C"));
        });
    }

    @Test
    void getTemperatureOnAnElementTypeNotReadyGives162() throws Exception {
        // The site's element type changes from 1 to 0, and the run must end with 162.
        Sites.withSite(sites, "idle", site -> site.replace("\"elementType\">1", "\"elementType\">0"), () -> {
            assertEquals(162, CoreAssetToolApplication.run(new String[] {"GetTemperature", "idle"}).getErrorCode());
            // without a context the Single connects itself, and releases that connection
            boolean[] released = new boolean[1];
            GetTemperatureSingle single = new GetTemperatureSingle() {
                @Override
                protected void releaseContext(ToolContext context, boolean created) {
                    // created is recorded as passed, so the assertion below proves the Single made
                    // the context itself when given null.
                    released[0] = created;
                    super.releaseContext(context, created);
                }
            };
            single.setNodeName("idle");
            // No context, user or password is passed, so the Single must connect to "idle" on its
            // own.
            assertEquals(162, single.execute(null, new ToolRequest("idle", null, null), new ToolArguments())
                    .getErrorCode());
            assertTrue(released[0]);
        });
    }

    /** Two targets at once: each runs on a tool of its own, none on a tool that the other is still using. */
    @Test
    void targetsRunningAtOnceRunOnToolsOfTheirOwn() {
        // Becomes true once any single instance counts more than one execute in progress, and
        // compareAndSet from false keeps it true after that.
        AtomicBoolean shared = new AtomicBoolean();
        GetTemperatureImpl tool = new GetTemperatureImpl("GetTemperature") {
            @Override
            protected List<ToolRequest> loadTargets(ToolArguments arguments) {
                // The two requests name the same node, so only the tool instances, not the
                // targets, can keep the runs apart.
                return List.of(new ToolRequest("bts1", null, null), new ToolRequest("bts1", null, null));
            }

            @Override
            protected ToolBase createTool() {
                return new GetTemperatureSingle() {
                    // The counter is a field of each Single instance, so it exceeds 1 only if one
                    // instance runs two targets at the same time.
                    private final AtomicInteger running = new AtomicInteger();

                    @Override
                    public OperationResult execute(ToolContext context, ToolRequest request, ToolArguments args) {
                        shared.compareAndSet(false, running.incrementAndGet() > 1);
                        try {
                            return super.execute(context, request, args);
                        } finally {
                            // The decrement in finally keeps the count right even if execute
                            // throws.
                            running.decrementAndGet();
                        }
                    }
                };
            }
        };
        assertEquals(0, tool.execute(null, new ToolArguments()).getErrorCode());
        assertFalse(shared.get());
    }

    @Test
    void getTemperatureWithoutReadingGives163() throws Exception {
        Sites.withSite(sites, "mute", site -> site.replace("<p name=\"temperature\">41.5 C</p>", ""), () -> {
            assertEquals(163, CoreAssetToolApplication.run(new String[] {"GetTemperature", "mute"}).getErrorCode());
        });
    }

    @Test
    void unknownHostAndWrongPasswordEndInConnectionFailures() throws Exception {
        // An unknown host maps to code 5 (unreachable), and the report must still name the host.
        assertEquals(5, CoreAssetToolApplication.run(new String[] {"GetSite", "nohost"}).getErrorCode());
        assertTrue(Sites.report("nohostGetSite").contains("nohost"));
        // Wrong credentials for a reachable BTS map to code 4 (login rejected), following
        // setConnectionFailure.
        assertEquals(4, CoreAssetToolApplication.run(new String[] {"GetTemperature", "bts1", "admin", "wrong"})
                .getErrorCode());
    }
}
