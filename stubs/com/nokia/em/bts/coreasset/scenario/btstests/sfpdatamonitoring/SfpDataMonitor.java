/*
 * Stand-in for the listener of the BTS's SFP data monitoring scenario (part of the simulated BTS, see BtsConnection).
 */
package com.nokia.em.bts.coreasset.scenario.btstests.sfpdatamonitoring;

public interface SfpDataMonitor {

    void onMonitorStart();

    void onDataReceived(SfpMonitorEvent event);

    void onFinished();

    void onInterrupted(int errorCode);

    void onFailure(int errorCode);
}
