/*
 * Stand-in for the maker's FTP client of the same name: hands on to commons-net. When the system property ftp.port is
 * set, it connects to that port in place of the one the caller names (a server on this machine that can't bind the
 * standard port).
 */
package com.nokia.em.poseidon.comm.ftp;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FtpClient {

    private final FTPClient client = new FTPClient();

    public void connect(String host, int port) throws IOException {
        client.connect(host, Integer.getInteger("ftp.port", port));
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            client.disconnect();
            throw new IOException("FTP server " + host + " refused the connection");
        }
    }

    /**
     * Logs in and readies binary transfers in passive mode.
     *
     * @throws IOException if the server refuses the login
     */
    public void login(String user, String password) throws IOException {
        if (!client.login(user, password)) {
            throw new IOException("FTP login refused: " + client.getReplyString());
        }
        client.enterLocalPassiveMode();
        client.setFileType(FTP.BINARY_FILE_TYPE);
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    /**
     * @return whether the remote file was written to the stream
     */
    public boolean retrieveFile(String remote, OutputStream local) throws IOException {
        return client.retrieveFile(remote, local);
    }

    public void disconnect() throws IOException {
        client.disconnect();
    }
}
