/*
 * Stand-in for the BTS connection's notification listener (part of the simulated BTS, see BtsConnection).
 */
package com.nokia.em.bts.rp.master.connection;

import com.nokia.em.bts.rp.master.message.BtsMessage;

public interface NotificationListener {

    void btsNotificationReceived(BtsMessage notification);
}
