/*
 * Stand-in for a scenario run on the BTS (part of the simulated BTS, see BtsConnection). Like a device's, its work
 * runs on its own thread and answers only once the thread that started it has gone on to wait for the answer.
 */
package com.nokia.em.bts.coreasset.scenario;

public class ScenarioExecution {

    private final Runnable work;
    private Thread thread;

    public ScenarioExecution(Runnable work) {
        this.work = work;
    }

    public void start() {
        Thread caller = Thread.currentThread();
        thread = new Thread(() -> {
            while (caller.getState() == Thread.State.RUNNABLE || caller.getState() == Thread.State.BLOCKED) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
            work.run();
        });
        thread.start();
    }

    /**
     * Stops the scenario: its work sees its thread interrupted.
     */
    public void abort() {
        if (thread != null) {
            thread.interrupt();
        }
    }
}
