/*
 * Stand-in for the listener of a tilt scenario (part of the simulated BTS, see BtsConnection): told whether the BTS
 * took the tilt request; it does nothing unless overridden.
 */
package com.nokia.em.bts.coreasset.scenario.antennamanagement;

public class TiltListenerAdapter {

    public void onTiltDone() {
    }

    public void onTiltError(int cause) {
    }
}
