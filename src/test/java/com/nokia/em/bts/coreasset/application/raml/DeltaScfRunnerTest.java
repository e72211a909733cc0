/*
 * Checks that DeltaScfRunner, built from a connected ToolContext and an SCF file, answers
 * apply("Delta") with error code 0 and success for the BTS's own file. It also checks that the
 * runner answers with two different error codes: 98 for a file whose version attribute differs,
 * and 97 for a file that does not parse. Each test first needs a connected context holding its
 * site configuration.
 */
package com.nokia.em.bts.coreasset.application.raml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.em.bts.coreasset.application.raml.runtime.deltascf.DeltaScfRunner;
import com.nokia.em.bts.coreasset.application.tools.FeedbackResult;
import com.nokia.em.bts.coreasset.application.util.ToolContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeltaScfRunnerTest {

    @TempDir
    Path folder;

    private ToolContext context;
    private File scf;

    @BeforeEach
    void connect() {
        context = new ToolContext();
        // The connection must exist before the next two lines, since both read from
        // getConnection().
        context.connect("bts1", null, null, Map.of());
        context.setSiteConfig(context.getConnection().getSiteConfig());
        // The runner gets the connection's own site file, so its version matches the version the
        // connected BTS reports.
        scf = context.getConnection().getSiteFile();
    }

    @Test
    void theBtsActivatesTheDeltaOfItsOwnScf() {
        FeedbackResult result = new DeltaScfRunner(context, scf).apply("Delta");
        assertEquals(0, result.getErrorCode());
        assertTrue(result.isSuccess());
    }

    @Test
    void anScfOfAnotherVersionIsRejectedAndAnUnreadableOneFails() throws Exception {
        Path old = folder.resolve("old.xml");
        // Only the version attributes change, from BTS20 to BTS19, and the rest of the file stays
        // identical, so the rejection with 98 can only come from the version.
        Files.writeString(old, Files.readString(scf.toPath()).replace("version=\"BTS20\"", "version=\"BTS19\""));
        FeedbackResult rejected = new DeltaScfRunner(context, old.toFile()).apply("Delta");
        assertEquals(98, rejected.getErrorCode());

        // The same file is overwritten with an unclosed root element, so it no longer parses and
        // gives code 97, distinct from the 98 of a readable file of another version.
        Files.writeString(old, "<raml>");
        assertEquals(97, new DeltaScfRunner(context, old.toFile()).apply("Delta").getErrorCode());
    }
}
