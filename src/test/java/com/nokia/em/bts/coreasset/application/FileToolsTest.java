/*
 * Runs the file tools GetSCF, FetchTechLog and GetRawAlarms through CoreAssetToolApplication.run
 * against copies of bts1 whose site name or log text is edited. Each test compares the file the
 * tool writes to the working directory with the expected content. The raw-alarm test also starts
 * an embedded Apache FtpServer with one user serving a temporary folder. It points the client at
 * that server through the ftp.port system property, then stops the server to check the error code
 * when nothing answers.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileToolsTest {

    @TempDir
    Path sites;

    @Test
    void getScfCopiesTheScfOfTheBts() throws Exception {
        // The report name comes from the edited site name with its space removed: "Scf Site" gives
        // ScfSite.
        Sites.withSite(sites, "scf", site -> site.replace("Espoo North", "Scf Site"), () -> {
            assertEquals(0, CoreAssetToolApplication.run(new String[] {"GetSCF", "scf"}).getErrorCode());
            // The copy GetSCF wrote must equal, character for character, the site file withSite
            // wrote.
            assertEquals(Files.readString(sites.resolve("scf.xml")), Sites.report("ScfSite"));
        });
    }

    @Test
    void fetchTechLogSavesTheLogOfTheBts() throws Exception {
        Sites.withSite(sites, "logged", site -> site.replace("no faults", "fan fault"), () -> {
            assertEquals(0, CoreAssetToolApplication.run(new String[] {"FetchTechLog", "logged"}).getErrorCode());
            assertEquals("BTS-1001 technical log: startup complete, 2 antenna units, fan fault",
                    Sites.report("EspooNorth.log"));
        });
    }

    /** The alarm collection server of bts1 is this machine; ftp.port points the client at the test server. */
    @Test
    void getRawAlarmsDownloadsTheAlarmFileAndWithoutServerGives56() throws Exception {
        Path served = Files.createDirectory(sites.resolve("served"));
        // The served file name matches the report name that the edited site name "Alarm Site"
        // produces, so the tool downloads this file and saves it under that name.
        Files.writeString(served.resolve("AlarmSite"), "7100 cell fault");
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("localhost");
        // Port 0 lets the listener bind any free port; the real port is read back from the
        // listener once the server has started.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("alarms");
        user.setPassword("collect");
        user.setHomeDirectory(served.toString());
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        // This is set only after start, because the bound port is known only then.
        System.setProperty("ftp.port", String.valueOf(factory.getListener("default").getPort()));
        try {
            Sites.withSite(sites, "alarms", site -> site.replace("Espoo North", "Alarm Site"), () -> {
                assertEquals(0, CoreAssetToolApplication.run(new String[] {"GetRawAlarms", "alarms"}).getErrorCode());
                assertEquals("7100 cell fault", Sites.report("AlarmSite"));
                // With the server stopped inside the body, the second run finds nothing to connect
                // to; the finally block stops it again and clears ftp.port so later tests do not
                // use this port.
                server.stop();
                assertEquals(56, CoreAssetToolApplication.run(new String[] {"GetRawAlarms", "alarms"}).getErrorCode());
            });
        } finally {
            server.stop();
            System.clearProperty("ftp.port");
        }
    }
}
