package com.nokia.em.bts.coreasset.application.util;

import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.poseidon.frameworks.raml.RamlDocument;
import com.nokia.em.poseidon.frameworks.raml.RamlNode;

import java.io.IOException;
import java.util.Map;

/**
 * A connection to one BTS with what is known of it: its address, the credentials used, the asset and the site
 * configuration once it has been read.
 */
public class ToolContext {

    private String address;
    private String user;
    private String password;
    private BtsConnection connection;
    private SiteConfig siteConfig;
    private Asset asset;

    /**
     * Connects to the BTS at the address; {@link #isConnected()} tells whether it succeeded.
     */
    public void connect(String address, String user, String password, Map<String, String> parameters) {
        this.address = address;
        this.user = user;
        this.password = password;
        connection = new BtsConnection(address);
        connection.connect(user, password, parameters);
        if (connection.isBTSConnected()) {
            SiteConfig site = connection.getSiteConfig();
            asset = new Asset(site.getElementType(), site.getFeatures());
        }
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public boolean isConnected() {
        return connection != null && connection.isBTSConnected();
    }

    public boolean isUnreachable() {
        return connection != null && connection.isUnreachable();
    }

    public boolean isRejected() {
        return connection != null && connection.isRejected();
    }

    public BtsConnection getConnection() {
        return connection;
    }

    public SiteConfig getSiteConfig() {
        return siteConfig;
    }

    public void setSiteConfig(SiteConfig siteConfig) {
        this.siteConfig = siteConfig;
    }

    /**
     * @return the name of the connected site, or the address while not connected
     */
    public String getSiteName() {
        return isConnected() ? connection.getSiteConfig().getName() : address;
    }

    public String getConnectionInfo() {
        return (user == null ? "" : user + "@") + address;
    }

    /**
     * @return whether the context was connected with a user, whom its connection information then names
     */
    public boolean isConnectionInfoAvailable() {
        return user != null;
    }

    public String getAddress() {
        return address;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public Asset getAsset() {
        return asset;
    }

    public String getBtsVersion() {
        return isConnected() ? connection.getSiteConfig().getVersion() : null;
    }

    /**
     * @return the RAML object of the connected target: the site, the first object of the BTS's configuration
     */
    public RamlNode getTarget() throws IOException {
        return new RamlDocument(connection.getSiteFile()).getElements().get(0).getNodes().get(0);
    }
}
