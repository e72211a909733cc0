package com.nokia.em.bts.coreasset.application;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.UnaryOperator;

/**
 * Simulated BTSs for tests: bts1 from stubs/sites, or a copy of it changed for one test in a sites folder of its own.
 */
final class Sites {

    private Sites() {
    }

    static String bts1() throws IOException {
        return Files.readString(Paths.get(System.getProperty("bts.sites"), "bts1.xml"));
    }

    /**
     * Runs the test body with the sites folder holding only the host, whose file is bts1's changed by the edit.
     */
    static void withSite(Path folder, String host, UnaryOperator<String> edit, Body body) throws Exception {
        Files.writeString(folder.resolve(host + ".xml"), edit.apply(bts1()));
        String sites = System.getProperty("bts.sites");
        System.setProperty("bts.sites", folder.toString());
        try {
            body.run();
        } finally {
            System.setProperty("bts.sites", sites);
        }
    }

    /** Reads a report the tools wrote to the working directory. */
    static String report(String name) throws IOException {
        return Files.readString(Paths.get(name));
    }

    interface Body {
        void run() throws Exception;
    }
}
