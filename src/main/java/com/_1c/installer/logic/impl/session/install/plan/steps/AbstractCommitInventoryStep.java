package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;

/**
 * Commits the editing inventory version: it becomes the current one and the old current one the previous one.
 * Rollback makes the previous version current again.
 */
abstract class AbstractCommitInventoryStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private volatile boolean committed;

    AbstractCommitInventoryStep(String description, CentralInventory centralInventory) {
        super(description, true);
        this.centralInventory = centralInventory;
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        synchronized (centralInventory) {
            centralInventory.commit();
            committed = true;
        }
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        synchronized (centralInventory) {
            if (committed) {
                centralInventory.revertCommit();
                committed = false;
            }
        }
    }
}
