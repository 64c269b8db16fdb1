package com._1c.installer.logic.impl.session.install.plan.steps.base;

import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.packaging.model.shared.ProductKey;

import javax.annotation.concurrent.ThreadSafe;

/**
 * The progress of one product, from 0 to 1: steps add their weights, and the listener hears the sum unless the
 * tracker is suspended.
 */
@ThreadSafe
public class ProgressTracker {

    private IInstallationListener listener;
    private ProductKey productKey;
    private double progress;
    private boolean suspended;

    /**
     * Reports to the listener from now on, for the product.
     */
    public synchronized void start(IInstallationListener listener, ProductKey productKey) {
        this.listener = listener;
        this.productKey = productKey;
    }

    public synchronized void addProgressWeight(double weight) {
        double previous = progress;
        progress = Math.min(1, progress + weight);
        if (progress != previous) {
            report();
        }
    }

    public synchronized void suspend() {
        suspended = true;
    }

    public synchronized void resume() {
        suspended = false;
        report();
    }

    private void report() {
        if (!suspended && listener != null) {
            listener.onProgressUpdated(productKey, progress);
        }
    }
}
