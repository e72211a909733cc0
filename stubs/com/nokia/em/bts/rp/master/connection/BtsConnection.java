/*
 * Stand-in for the BTS connection. The BTS is a device and is not rebuilt: this is an in-process simulated BTS.
 * A connection to host H is connected when the sites folder (system property bts.sites, default stubs/sites) holds
 * H.xml, unreachable otherwise, and rejected when a password is given that is not the one the file holds. That file
 * is the simulated BTS's configuration (its SCF). Like a device's, its answers arrive on its own thread.
 */
package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.coreasset.configuration.SiteConfig;
import com.nokia.em.bts.rp.master.message.BtsMessage;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BtsConnection {

    private enum State { NEW, CONNECTED, UNREACHABLE, REJECTED, DISCONNECTED }

    private final String address;
    private volatile State state = State.NEW;
    private File siteFile;
    private SiteConfig siteConfig;
    private final AtomicInteger scenarioIds = new AtomicInteger();
    private final Map<Integer, BlockingQueue<BtsMessage>> replies = new ConcurrentHashMap<>();
    private final List<NotificationListener> listeners = new CopyOnWriteArrayList<>();

    public BtsConnection(String address) {
        this.address = address;
    }

    /**
     * Connects to the simulated BTS; the parameters are the tool's options, which it does not need.
     */
    public void connect(String user, String password, Map<String, String> parameters) {
        siteFile = new File(System.getProperty("bts.sites", "stubs/sites"), address + ".xml");
        if (!siteFile.isFile()) {
            state = State.UNREACHABLE;
            return;
        }
        siteConfig = SiteConfig.read(siteFile);
        boolean wrongPassword = password != null && !password.isEmpty() && !password.equals(siteConfig.getValue("password"));
        state = wrongPassword ? State.REJECTED : State.CONNECTED;
    }

    public boolean isBTSConnected() {
        return state == State.CONNECTED;
    }

    public boolean isUnreachable() {
        return state == State.UNREACHABLE;
    }

    public boolean isRejected() {
        return state == State.REJECTED;
    }

    public void disconnect() {
        state = State.DISCONNECTED;
    }

    /**
     * @return the simulated BTS's configuration: its state, which scenarios read and change
     */
    public SiteConfig getSiteConfig() {
        return siteConfig;
    }

    /**
     * @return the simulated BTS's file
     */
    public File getSiteFile() {
        return siteFile;
    }

    public int createScenario() {
        int id = scenarioIds.incrementAndGet();
        replies.put(id, new LinkedBlockingQueue<>());
        return id;
    }

    public void deleteScenario(int scenarioId) {
        replies.remove(scenarioId);
    }

    /**
     * Sends a message to the BTS, which answers it on its own thread.
     */
    public void sendToBTS(BtsMessage message) {
        new Thread(() -> {
            for (BtsMessage reply : message.answer(this)) {
                BlockingQueue<BtsMessage> queue = replies.get(message.getScenarioId());
                if (queue != null) {
                    queue.add(reply);
                }
            }
        }).start();
    }

    /**
     * @return the next answer of the BTS within the scenario, or null if none came within the timeout
     */
    public BtsMessage receiveFromBTS(int scenarioId, long timeout) {
        BlockingQueue<BtsMessage> queue = replies.get(scenarioId);
        try {
            return queue == null ? null : queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
    }

    public void subscribeNotification(NotificationListener listener) {
        listeners.add(listener);
    }

    /**
     * Delivers a notification of the BTS to the subscribed listeners.
     */
    public void notifyListeners(BtsMessage notification) {
        for (NotificationListener listener : listeners) {
            listener.btsNotificationReceived(notification);
        }
    }
}
