/*
 * Runs a single-threaded command server. execute binds a ServerSocket on the port given in the
 * arguments, then accepts one client at a time and reads lines from it. A line is answered
 * directly as a plain command until a line starts like an HTTP request; after that, lines are read
 * as headers, and the body after the blank line is handled as one command with an HTTP-style
 * reply. handleCommand dispatches on the command name to handlers that share the btsConnection
 * context. A Timer, restarted by most handlers, disconnects that context after timeoutMinutes
 * without activity, while the running and listening flags end the accept loop and the per-client
 * loop.
 */
package com.nokia.em.bts.coreasset.application.tools;

import com.nokia.em.bts.coreasset.application.CoreAssetToolApplication;
import com.nokia.em.bts.coreasset.application.util.ResponseStatus;
import com.nokia.em.bts.coreasset.application.util.CommandRequest;
import com.nokia.em.bts.coreasset.application.util.ToolRequest;
import com.nokia.em.bts.coreasset.application.util.ToolContext;
import com.nokia.em.bts.coreasset.application.util.ToolLog;
import com.nokia.em.bts.coreasset.application.util.TimeFormat;
import com.nokia.em.bts.coreasset.application.util.BtsScenarioMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.poseidon.util.ToolArguments;
import com.nokia.em.poseidon.util.file.FileUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.json.JSONException;

public class RemoteSingle extends ToolBase
{
    public static final String keyErrorPrefix;
    private static final String keyTimeout;
    private static final String keyRemote;
    public static final String keyTool;
    private static final String toolName;
    private static final String keyTarget;
    private static final String keyAction;
    public static final String keyResult;
    public static final String keyScenario;
    public static final String keyCommand;
    public static final String keyPort;
    public static final String keyPayload;
    /**
     * Second lookup key for the timeout value, used by applyTimeout only when the first key has no
     * entry.
     */
    private static final Object paramKey;
    private static final int MILLIS_PER_MINUTE = 60000;
    private static final String keyReply;
    private static final String keyPath;
    private static final String[] strings;
    /**
     * Keeps the outer accept loop going; cleared by stopServer or by an unexpected exception in
     * execute, after which the server socket is closed and results returned.
     */
    private boolean running;
    /**
     * Keeps reading lines from the current client; set true for each accepted client, cleared by
     * finishClient and stopServer.
     */
    private boolean listening;
    /**
     * A java.util.Timer cannot schedule again once cancelled, so restartTimeout replaces this
     * field with a fresh Timer each time.
     */
    private Timer timeoutTimer;
    /**
     * Idle minutes before TimeoutTask disconnects the context; defaults to 60 and can be changed
     * by the argument to execute or by the timeout command, in both cases only to a positive
     * value.
     */
    private int timeoutMinutes;
    /**
     * Connection context shared by every handler and by TimeoutTask; connectAndReply replaces it
     * on each connect attempt, even a failed one.
     */
    private ToolContext btsConnection;
    /**
     * Set when a client is accepted; each session record in results uses the time elapsed since
     * then as its duration.
     */
    private long requestStartMillis;
    
    /**
     * The Timer is created here but nothing is scheduled until a handler calls restartTimeout.
     */
    public RemoteSingle() {
        super();
        this.running = true;
        this.listening = true;
        this.timeoutTimer = new Timer();
        this.timeoutMinutes = 60;
        this.btsConnection = new ToolContext();
    }
    
    /**
     * Restores the flags, a fresh Timer and the default timeout, but keeps the existing
     * btsConnection rather than creating a new context as the constructor does.
     */
    @Override
    protected void reset() {
        super.reset();
        this.running = true;
        this.listening = true;
        this.timeoutTimer = new Timer();
        this.timeoutMinutes = 60;
    }
    
    @Override
    public OperationResult execute(final ToolContext context, final ToolRequest request, final ToolArguments params) {
        this.readArguments(params);
        final RemoteResults results = new RemoteResults();
        // An optional timeout argument. Text that is not an integer is treated as 0, so "abc", "0"
        // and "-5" all end the call with error code 3 before any socket is opened, while "15" sets
        // 15 minutes.
        if (params.getValue(RemoteSingle.strings[18]) != null) {
            int n;
            try {
                n = Integer.valueOf(params.getValue(RemoteSingle.strings[19]));
            }
            catch (NumberFormatException e) {
                n = 0;
            }
            if (n <= 0) {
                ToolLog.error(RemoteSingle.strings[32]);
                results.setErrorCode(3);
                results.setSuccess(false);
                return results;
            }
            this.timeoutMinutes = n;
        }
        final int port;
        // A missing or non-numeric port makes Integer.valueOf throw, and the call fails with error
        // code 3.
        try {
            port = Integer.valueOf(params.getValue(RemoteSingle.strings[15]));
        }
        catch (Exception e) {
            ToolLog.error(RemoteSingle.strings[14]);
            results.setSuccess(false);
            results.setErrorCode(3);
            return results;
        }
        final ServerSocket serverSocket;
        // Binding can fail, for example when the port is already in use; that ends the call with
        // error code 72.
        try {
            serverSocket = new ServerSocket(port);
        }
        catch (Exception e) {
            ToolLog.error(RemoteSingle.strings[33] + port, e);
            results.setSuccess(false);
            results.setErrorCode(72);
            return results;
        }
        ToolLog.info(RemoteSingle.strings[24] + port);
        // Each pass serves one accepted client to completion; the next client is accepted only
        // after this one's loop ends.
        do {
            Socket client = null;
            String clientIP = null;
            // Message logged if closing the client socket fails; it is replaced below to reflect
            // how the session ended.
            String closeError = RemoteSingle.strings[28];
            try {
                client = serverSocket.accept();
                clientIP = client.getInetAddress().getHostAddress();
                ToolLog.info(RemoteSingle.strings[17] + clientIP);
                this.requestStartMillis = System.currentTimeMillis();
                final DataOutputStream out = new DataOutputStream(client.getOutputStream());
                final BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Must be set again for each client, since finishClient cleared it for the
                // previous one.
                this.listening = true;
                // Kept across the header lines of one request so the length header can come before
                // the blank line that ends the headers.
                int contentLength = 0;
                boolean httpRequest = false;
                do {
                    final String line = in.readLine();
                    // End of stream means the client closed its side; finishClient records the
                    // session and ends the line loop.
                    if (line == null) {
                        this.finishClient(results, clientIP);
                    }
                    else if (line.length() > 0) {
                        final String lowerLine = line.toLowerCase();
                        // Plain command lines are answered directly until an HTTP request line shows up
                        if (!httpRequest && !lowerLine.startsWith(RemoteSingle.strings[22]) && !lowerLine.startsWith(RemoteSingle.strings[13])) {
                            // The reply goes back on one line; DataOutputStream.writeBytes writes
                            // only the low byte of each char, so only Latin-1 text comes through
                            // unchanged.
                            out.writeBytes(this.handleCommand(line) + "\n");
                        }
                        else {
                            // Once set, every later non-blank line from this client is treated as
                            // a header, so plain commands are no longer answered in this session.
                            httpRequest = true;
                            // On the length header, the second token is taken as the body length;
                            // if it is missing or not a number, the length falls back to 0 and no
                            // body is read.
                            if (lowerLine.startsWith(RemoteSingle.strings[35])) {
                                final StringTokenizer tokenizer = new StringTokenizer(line, "");
                                try {
                                    tokenizer.nextToken();
                                    contentLength = Integer.parseInt(tokenizer.nextToken().trim());
                                }
                                catch (NumberFormatException | NoSuchElementException e) {
                                    contentLength = 0;
                                }
                            }
                        }
                    }
                    else {
                        // A blank line ends the headers; the body holds the command
                        if (contentLength > 0) {
                            // The buffer is capped at 8192 chars. For a length of 20000, the loop
                            // reads chunks of at most 8192, 8192 and 3616, stopping early if read
                            // returns -1 at end of stream.
                            final char[] buffer = new char[Math.min(contentLength, 8192)];
                            final StringBuilder body = new StringBuilder();
                            int total = 0;
                            int count = 0;
                            while (total < contentLength && count >= 0) {
                                count = in.read(buffer, 0, Math.min(buffer.length, contentLength - total));
                                if (count > 0) {
                                    body.append(buffer, 0, count);
                                    total += count;
                                }
                            }
                            final String payload = body.toString();
                            // An empty body produces no reply; the session still ends through
                            // finishClient below.
                            if (payload != null && payload.length() > 0) {
                                final String reply = this.handleCommand(payload);
                                // Writes the status line and headers from the string table, then
                                // the reply. The length header uses reply.length(), the char count
                                // without the trailing newline.
                                out.writeBytes(RemoteSingle.strings[27]);
                                out.writeBytes(RemoteSingle.strings[25]);
                                out.writeBytes(RemoteSingle.strings[20]);
                                out.writeBytes(RemoteSingle.strings[31] + reply.length() + RemoteSingle.strings[11]);
                                out.writeBytes(RemoteSingle.strings[12]);
                                out.writeBytes(reply + "\n");
                                // Closing the socket's output stream also closes the socket, so
                                // this client gets no further reply.
                                out.close();
                            }
                        }
                        // A blank line always ends the session, whether or not a body was read and
                        // answered.
                        this.finishClient(results, clientIP);
                    }
                } while (this.listening);
                // Reached only when the line loop ends normally, through end of stream, a blank
                // line or a stop command.
                closeError = RemoteSingle.strings[16];
            }
            catch (SocketException e) {
                // The client dropped or reset the connection; this is logged as info, the session
                // is recorded and the server keeps accepting.
                ToolLog.info(RemoteSingle.strings[26] + clientIP, e);
                results.addClientSession(clientIP, TimeFormat.formatDuration(System.currentTimeMillis() - this.requestStartMillis));
                closeError = RemoteSingle.strings[30];
            }
            catch (JSONException e) {
                // A command that could not be processed as JSON ends only this client's session;
                // running stays true.
                ToolLog.error(RemoteSingle.strings[23] + clientIP, e);
                results.addClientSession(clientIP, TimeFormat.formatDuration(System.currentTimeMillis() - this.requestStartMillis));
                closeError = RemoteSingle.strings[21];
            }
            catch (Exception e) {
                // Any other failure stops the server with error code 7. The session is recorded
                // only if a client had been accepted before the failure.
                ToolLog.error(RemoteSingle.strings[29], e);
                results.setSuccess(false);
                results.setErrorCode(7);
                this.running = false;
                if (clientIP != null) {
                    results.addClientSession(clientIP, TimeFormat.formatDuration(System.currentTimeMillis() - this.requestStartMillis));
                }
                closeError = RemoteSingle.strings[34];
            }
            finally {
                try {
                    // Runs on every path, so the client socket is closed before the next accept.
                    client.close();
                }
                catch (Exception e) {
                    Logger.getLogger(this.getClass()).error(closeError, e);
                }
            }
        } while (this.running);
        // A failure closing the server socket is ignored, as results are already complete.
        try {
            serverSocket.close();
        }
        catch (Exception e) {}
        return results;
    }
    
    /**
     * Clears listening so the line loop exits after the current line, and records the client
     * address with the time elapsed since it was accepted.
     */
    protected void finishClient(final RemoteResults results, final String clientIP) {
        this.listening = false;
        ToolLog.info(RemoteSingle.strings[37] + clientIP);
        results.addClientSession(clientIP, TimeFormat.formatDuration(System.currentTimeMillis() - this.requestStartMillis));
    }
    
    /**
     * Parses the text into a CommandRequest and copies its id into the reply, so the client can
     * match answers to requests. The command name is matched case-insensitively; names not matched
     * here fall through to runToolByName. The return value is the reply's string form. A
     * JSONException propagates to execute, which ends that client's session.
     */
    public String handleCommand(final String command) throws JSONException {
        final CommandRequest response = new CommandRequest();
        Logger.getLogger(this.getClass()).debug(RemoteSingle.strings[38] + command);
        final CommandRequest request = new CommandRequest(command);
        response.setId(request.getId());
        final String key = request.getCommand();
        if (RemoteSingle.strings[44].equalsIgnoreCase(key)) {
            this.connectToBts(request, response);
        }
        else if (RemoteSingle.strings[45].equalsIgnoreCase(key)) {
            this.disconnectAndReport(response);
        }
        else if (RemoteSingle.strings[40].equalsIgnoreCase(key)) {
            this.reportStatus(response);
        }
        else if (RemoteSingle.strings[46].equalsIgnoreCase(key) || RemoteSingle.strings[41].equalsIgnoreCase(key)) {
            this.stopServer(response);
        }
        else if (RemoteSingle.strings[48].equalsIgnoreCase(key)) {
            this.listTools(response);
        }
        else if (RemoteSingle.strings[42].equalsIgnoreCase(key)) {
            this.runBtsTool(request, response);
        }
        else if (RemoteSingle.strings[47].equalsIgnoreCase(key)) {
            this.runTrsTool(request, response);
        }
        else if (RemoteSingle.strings[43].equalsIgnoreCase(key)) {
            this.applyTimeout(request, response);
        }
        else {
            // Any other name is treated as the name of a registered tool.
            this.runToolByName(request, response, key);
        }
        Logger.getLogger(this.getClass()).debug(RemoteSingle.strings[39] + response);
        return response.toString();
    }
    
    private void applyTimeout(final CommandRequest request, final CommandRequest response) {
        // The timeout value is read under the first key, or under paramKey if the first key has no
        // entry.
        Object newTimeout = request.getParameters().get(RemoteSingle.strings[53]);
        if (newTimeout == null) {
            newTimeout = request.getParameters().get(RemoteSingle.paramKey);
        }
        if (newTimeout != null) {
            final String errMsg = RemoteSingle.strings[51];
            try {
                // A positive integer becomes the new timeout, for example "30" gives 30 minutes.
                // Zero, a negative number or non-numeric text yields error 3 and leaves the old
                // value in place.
                final int minutes = Integer.valueOf(newTimeout.toString());
                if (minutes > 0) {
                    this.timeoutMinutes = minutes;
                    ToolLog.info(RemoteSingle.strings[52]);
                    response.setResult(RemoteSingle.strings[49]);
                }
                else {
                    ToolLog.error(errMsg);
                    response.setError(new ResponseStatus(3, errMsg));
                }
            }
            catch (Exception e) {
                ToolLog.error(errMsg);
                response.setError(new ResponseStatus(3, errMsg));
            }
        }
        else {
            // With no value given, the current setting is returned instead, for example 60
            // followed by a suffix from the string table.
            final String status = this.timeoutMinutes + RemoteSingle.strings[50];
            ToolLog.info(status);
            response.setResult(status);
        }
        // Runs on every path, so a new value takes effect at once and even a failed request resets
        // the idle countdown.
        this.restartTimeout();
    }
    
    private void runToolByName(final CommandRequest request, final CommandRequest response, final String toolName) {
        // Looks the tool up in the application registry. An unknown name gives error 2, and a
        // missing or disconnected BTS gives error 73.
        final ToolImpl tool = CoreAssetToolApplication.findTool(toolName);
        if (tool == null) {
            final String errMsg = RemoteSingle.strings[69] + toolName;
            ToolLog.error(errMsg);
            response.setError(new ResponseStatus(2, errMsg));
        }
        else if (this.btsConnection.getConnection() == null || !this.btsConnection.getConnection().isBTSConnected()) {
            final String errMsg = tool.getName() + RemoteSingle.strings[68];
            ToolLog.error(errMsg);
            response.setError(new ResponseStatus(73, errMsg));
        }
        else {
            // The idle timer is stopped while the tool runs, so a long run is not disconnected
            // partway through; the restart below starts the countdown again afterwards.
            this.cancelTimeout();
            // The tool's result name becomes the reply on error code 0; otherwise it is sent as
            // the error text together with the tool's own code.
            final OperationResult result = tool.execute(this.btsConnection, this.toParams(request.getParameters()));
            final String resultName = tool.getResultName();
            if (result.getErrorCode() == 0) {
                response.setResult(resultName);
            }
            else {
                response.setError(new ResponseStatus(result.getErrorCode(), resultName));
            }
        }
        this.restartTimeout();
    }
    
    private void connectToBts(final CommandRequest request, final CommandRequest response) {
        // Connects only when no BTS is connected; otherwise the reply is error 74 naming the
        // current address. Each validation failure below gives error 3.
        if (this.btsConnection.getConnection() == null || !this.btsConnection.getConnection().isBTSConnected()) {
            final Object host = request.getParameters().get(RemoteSingle.strings[72]);
            final Object login = request.getParameters().get(RemoteSingle.strings[76]);
            // The host must be present and not blank after trimming; the login must be present and
            // split into exactly two parts.
            if (host == null || host.toString().trim().length() == 0) {
                final String errMsg = RemoteSingle.strings[71];
                ToolLog.error(errMsg);
                response.setError(new ResponseStatus(3, errMsg));
            }
            else if (login == null) {
                final String errMsg = RemoteSingle.strings[74];
                ToolLog.error(errMsg);
                response.setError(new ResponseStatus(3, errMsg));
            }
            else if (login.toString().split("").length != 2) {
                final String errMsg = RemoteSingle.strings[75];
                ToolLog.error(errMsg);
                response.setError(new ResponseStatus(3, errMsg));
            }
            else {
                final String[] tokens = login.toString().split("");
                // The first part is passed as the user and the second as the password.
                this.connectAndReply(response, host.toString(), tokens[0], tokens[1]);
            }
        }
        else {
            final String status = RemoteSingle.strings[73] + this.btsConnection.getAddress();
            ToolLog.error(status);
            response.setError(new ResponseStatus(74, status));
        }
        this.restartTimeout();
    }
    
    private void cancelTimeout() {
        // Cancelling discards the pending task and ends the timer's thread; the Timer cannot be
        // used again, which is why restartTimeout creates a new one.
        this.timeoutTimer.cancel();
    }
    
    private void restartTimeout() {
        // For 60 minutes the delay is 60 × 60000 = 3,600,000 ms. Above 35791 minutes the int
        // product overflows to a negative delay, and Timer.schedule rejects that with
        // IllegalArgumentException.
        this.timeoutTimer.cancel();
        (this.timeoutTimer = new Timer()).schedule(new TimeoutTask(), this.timeoutMinutes * MILLIS_PER_MINUTE);
    }
    
    private void connectAndReply(final CommandRequest response, final String host, final String user, final String password) {
        // createContext comes from the base class and is called with an empty option map. The new
        // context replaces the old one whatever the outcome, and its connected state selects
        // success or a status built by buildStatusResult.
        this.btsConnection = this.createContext(host, user, password, Collections.emptyMap());
        if (this.btsConnection.isConnected()) {
            response.setResult(RemoteSingle.strings[36] + host);
        }
        else {
            response.setError(this.buildStatusResult());
        }
    }
    
    /**
     * Clears both flags, so once the reply has been written the line loop and the accept loop both
     * end. The timer is cancelled and not restarted.
     */
    private void stopServer(final CommandRequest response) {
        this.running = false;
        this.listening = false;
        if (this.btsConnection.getConnection() != null) {
            this.btsConnection.getConnection().disconnect();
        }
        response.setResult(RemoteSingle.strings[54]);
        this.cancelTimeout();
    }
    
    private void reportStatus(final CommandRequest response) {
        // The default text applies when no connection exists or it is not connected; otherwise the
        // reply names the connected address.
        String status = RemoteSingle.strings[2];
        if (this.btsConnection.getConnection() != null && this.btsConnection.getConnection().isBTSConnected()) {
            status = RemoteSingle.strings[3] + this.btsConnection.getAddress();
        }
        ToolLog.info(status);
        response.setResult(status);
        this.restartTimeout();
    }
    
    /**
     * Disconnects and cancels the timer, since nothing is left to time out. With nothing
     * connected, the reply is error 73.
     */
    private void disconnectAndReport(final CommandRequest response) {
        if (this.btsConnection.getConnection() != null && this.btsConnection.getConnection().isBTSConnected()) {
            this.btsConnection.getConnection().disconnect();
            final String status = RemoteSingle.strings[1] + this.btsConnection.getAddress();
            ToolLog.info(status);
            response.setResult(status);
            this.cancelTimeout();
        }
        else {
            final String errMsg = RemoteSingle.strings[0];
            ToolLog.error(errMsg);
            response.setError(new ResponseStatus(73, errMsg));
        }
    }
    
    private void runBtsTool(final CommandRequest request, final CommandRequest response) {
        this.sendScenario(request, response, BtsMessage.TargetType.BTS);
    }
    
    private void runTrsTool(final CommandRequest request, final CommandRequest response) {
        this.sendScenario(request, response, BtsMessage.TargetType.TRS);
    }
    
    /**
     * Needs a connected BTS (error 73 otherwise) and a scenario parameter (error 3 otherwise). A
     * failure reading the file or sending the message also gives error 3, and each path except the
     * read failure restarts the timer.
     */
    private void sendScenario(final CommandRequest request, final CommandRequest response, final BtsMessage.TargetType scenarioType) {
        if (this.btsConnection.getConnection() == null || !this.btsConnection.getConnection().isBTSConnected()) {
            final String errMsg = RemoteSingle.strings[9];
            ToolLog.error(errMsg);
            response.setError(new ResponseStatus(73, errMsg));
        }
        else {
            final Object scenario = request.getParameters().get(RemoteSingle.strings[5]);
            if (scenario == null) {
                response.setError(new ResponseStatus(3, RemoteSingle.strings[6]));
            }
            else {
                String path = scenario.toString();
                try {
                    path = this.resolveFilePath(path);
                }
                catch (IOException exception) {
                    final String errMsg = RemoteSingle.strings[8] + path;
                    ToolLog.error(errMsg, exception);
                    response.setError(new ResponseStatus(3, errMsg));
                    return;
                }
                try {
                    // The message is built from a new scenario object from the connection, the
                    // resolved text and the chosen target type.
                    this.btsConnection.getConnection().sendToBTS(new BtsScenarioMessage(this.btsConnection.getConnection().createScenario(), path, scenarioType));
                    ToolLog.info(RemoteSingle.strings[7]);
                    response.setResult(RemoteSingle.strings[10]);
                }
                catch (Exception e) {
                    final String errMsg = RemoteSingle.strings[4] + path;
                    ToolLog.error(errMsg, e);
                    response.setError(new ResponseStatus(3, errMsg));
                }
            }
        }
        this.restartTimeout();
    }
    
    /**
     * If the argument names an existing, readable file, the file's contents are returned;
     * otherwise the argument is returned unchanged, so scenario text can also be sent inline.
     */
    private String resolveFilePath(final String path) throws IOException {
        final File file = new File(path);
        if (!file.exists() || !file.canRead()) {
            return path;
        }
        return FileUtils.readFile(path);
    }
    
    /**
     * Lists the commands from toolNames first, then the registry's tools. List.toString gives "[a,
     * b]" and the substring strips the brackets to "a, b"; an empty list gives "".
     */
    private void listTools(final CommandRequest response) {
        final List<String> toolNames = new ArrayList<String>();
        toolNames.addAll(this.toolNames());
        toolNames.addAll(CoreAssetToolApplication.getToolNames());
        final String toolNameList = toolNames.toString();
        response.setResult(toolNameList.substring(1, toolNameList.length() - 1));
        this.restartTimeout();
    }
    
    /**
     * A fixed list of nine command names, in the order they are reported to the client.
     */
    private List<String> toolNames() {
        final List<String> toolNames = new ArrayList<String>();
        toolNames.add(RemoteSingle.strings[67]);
        toolNames.add(RemoteSingle.strings[62]);
        toolNames.add(RemoteSingle.strings[60]);
        toolNames.add(RemoteSingle.strings[65]);
        toolNames.add(RemoteSingle.strings[66]);
        toolNames.add(RemoteSingle.strings[59]);
        toolNames.add(RemoteSingle.strings[61]);
        toolNames.add(RemoteSingle.strings[64]);
        toolNames.add(RemoteSingle.strings[63]);
        return toolNames;
    }
    
    /**
     * Chooses the failure code for a connect attempt: 5 if the host is unreachable, else 4 if it
     * was rejected, else 6. The unreachable check is made first.
     */
    private ResponseStatus buildStatusResult() {
        String message = RemoteSingle.strings[55] + this.btsConnection.getAddress();
        int status = 6;
        if (this.btsConnection.isUnreachable()) {
            message = RemoteSingle.strings[57] + this.btsConnection.getAddress() + RemoteSingle.strings[56];
            status = 5;
        }
        else if (this.btsConnection.isRejected()) {
            message = RemoteSingle.strings[58] + this.btsConnection.getAddress();
            status = 4;
        }
        ToolLog.error(message);
        return new ResponseStatus(status, message);
    }
    
    /**
     * Wraps each parameter value, through its toString, in a one-element list under the same key;
     * a null value raises NullPointerException.
     */
    private ToolArguments toParams(final Map<String, Object> paramMap) {
        final ToolArguments params = new ToolArguments();
        for (final Map.Entry<String, Object> entry : paramMap.entrySet()) {
            final List<String> values = new ArrayList<String>();
            values.add(entry.getValue().toString());
            params.put(entry.getKey(), values);
        }
        return params;
    }
    
    @Override
    protected String getName() {
        return RemoteSingle.strings[70];
    }
    
    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the canonical instance, so equal text decoded in different places refers
        // to one shared String.
        return new String(chars).intern();
    }
    
    static {
        // Runs once when the class loads. Handlers pick their text by position in strings, so
        // inserting or reordering entries changes which key or message each use gets.
        keyScenario = decode("");
        toolName = decode("");
        keyTimeout = decode("");
        keyReply = decode("");
        keyCommand = decode("");
        keyTarget = decode("");
        keyTool = decode("");
        keyErrorPrefix = decode("");
        keyResult = decode("");
        keyRemote = decode("");
        keyAction = decode("");
        keyPort = decode("");
        keyPayload = decode("");
        keyPath = decode("");
        strings = new String[] {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
        };
        paramKey = decode("");
    }
    
    /**
     * Runs on the timer's own thread once the idle delay passes without a cancel or restart. It
     * only disconnects the connection and leaves running and listening alone, so the server keeps
     * accepting clients.
     */
    private class TimeoutTask extends TimerTask
    {
        @Override
        public void run() {
            if (RemoteSingle.this.btsConnection.getConnection() != null) {
                RemoteSingle.this.btsConnection.getConnection().disconnect();
            }
        }
    }
}
