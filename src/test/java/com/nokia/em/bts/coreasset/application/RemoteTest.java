/*
 * Tests RemoteSingle in two ways. In the first, CoreAssetToolApplication.run starts it as a socket
 * server on a daemon thread, and it must accept one client after another and close each session.
 * In the second, JSON command strings go straight to handleCommand, and each test checks the id,
 * result or error code of the JSON reply. The second test depends on order: a command before any
 * connection, connect attempts with wrong values, one that succeeds, a repeated connect, then tool
 * commands on the connected BTS.
 */
package com.nokia.em.bts.coreasset.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nokia.em.bts.coreasset.application.tools.RemoteSingle;
import com.nokia.em.poseidon.util.ToolArguments;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class RemoteTest {

    @TempDir
    Path sites;

    @Test
    @Timeout(30)
    void servesEachClientThatConnectsOnThePortGiven() throws Exception {
        // a port and timeout that are no number end in missing parameters
        ToolArguments notANumber = new ToolArguments();
        notANumber.put("", List.of("none"));
        // execute returns 3 here even with a null context and request, because the arguments are
        // rejected first.
        assertEquals(3, new RemoteSingle().execute(null, null, notANumber).getErrorCode());
        int port;
        // Port 0 is bound only to learn a free port number, which is released at once for the
        // server to take.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // the server runs until its process ends: its thread does not keep the test's JVM
        Thread server = new Thread(() -> CoreAssetToolApplication.run(new String[] {"Remote", "bts1", "=" + port}));
        server.setDaemon(true);
        server.start();
        // Two sessions in turn show that the server keeps accepting after the first one ends;
        // shutdownOutput signals the end of the input after the lines are sent.
        for (String lines : new String[] {"hello\n\n", "bye\n"}) {
            try (Socket client = connect(port)) {
                client.getOutputStream().write(lines.getBytes(StandardCharsets.US_ASCII));
                client.shutdownOutput();
                InputStream in = client.getInputStream();
                assertEquals(-1, in.read()); // the server ended the session and closed the connection
            }
        }
    }

    private static Socket connect(int port) throws InterruptedException {
        // Retries every 100 ms until the server thread has bound the port; the 30-second @Timeout
        // ends the test if it never does.
        while (true) {
            try {
                return new Socket(InetAddress.getLoopbackAddress(), port);
            } catch (IOException notYetListening) {
                Thread.sleep(100);
            }
        }
    }

    @Test
    void connectsToTheBtsTheRequestNamesAndRunsRegisteredToolsOnIt() throws Exception {
        // the request's one parameter (hidden name) is the host and, a character each, the user and the password
        Sites.withSite(sites, "xy", site -> site.replace(">secret<", ">y<"), () -> {
            RemoteSingle remote = new RemoteSingle();
            // GetSite is refused with 73 because no connect has succeeded yet on this
            // RemoteSingle.
            assertEquals(73, error(remote.handleCommand("{\"id\": 1, \"command\": \"GetSite\"}")).getInt("code"));
            assertEquals(3, error(remote.handleCommand(connect("xyz"))).getInt("code"));
            // The sites folder holds only the host xy, so "zz" names no site and gives 5.
            assertEquals(5, error(remote.handleCommand(connect("zz"))).getInt("code"));

            JSONObject connected = new JSONObject(remote.handleCommand(connect("xy")));
            // The reply carries the request's id 2.
            assertEquals(2, connected.getInt("id"));
            assertTrue(connected.has("result"));
            // A second connect on the same RemoteSingle is refused with 74, while the first
            // connection stays usable, as the GetSite that follows shows.
            assertEquals(74, error(remote.handleCommand(connect("xy"))).getInt("code"));

            JSONObject site = new JSONObject(remote.handleCommand("{\"id\": 3, \"command\": \"GetSite\"}"));
            assertTrue(site.getString("result").contains("Espoo North, id 1001"));
            // Even a request with no id gets an error reply, and an unregistered tool name gives
            // 2.
            assertEquals(2, error(remote.handleCommand("{\"command\": \"NoSuchTool\"}")).getInt("code"));
        });
    }

    private static String connect(String value) {
        // Builds a connect request: the empty command name, with the value under the empty
        // parameter name and a fixed id of 2.
        return new JSONObject().put("id", 2).put("command", "").put("parameters", new JSONObject().put("", value))
                .toString();
    }

    private static JSONObject error(String response) {
        // Throws JSONException if the reply has no error object, which fails the test.
        return new JSONObject(response).getJSONObject("error");
    }
}
