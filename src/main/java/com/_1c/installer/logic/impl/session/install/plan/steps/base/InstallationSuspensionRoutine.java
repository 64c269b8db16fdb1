package com._1c.installer.logic.impl.session.install.plan.steps.base;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Lets the user suspend a running installation: the installing thread blocks in suspendIfRequested until resume.
 */
@ThreadSafe
public class InstallationSuspensionRoutine {

    private boolean suspensionRequested;

    public synchronized void requestSuspension() {
        suspensionRequested = true;
    }

    public synchronized void resume() {
        suspensionRequested = false;
        notifyAll();
    }

    public synchronized boolean isSuspensionRequested() {
        return suspensionRequested;
    }

    /**
     * Blocks while a suspension is requested.
     */
    public synchronized void suspendIfRequested() throws InterruptedException {
        while (suspensionRequested) {
            wait();
        }
    }
}
