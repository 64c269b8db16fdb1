/*
 * Removes the PATH environment entries that belonged to the installer component of the previous
 * inventory version. All of doApply runs while synchronized on the shared CentralInventory. It
 * requires a current version and returns quietly when there is no previous one. Otherwise it looks
 * up the installer installed in the previous version and hands that installer's key to
 * DeleteFromPathEnvAction. If that version has no installer, nothing is changed.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.DeleteFromPathEnvAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.model.shared.ComponentKey;
import com.google.common.base.Preconditions;

/**
 * A step deleting the installer paths from PATH environment variable.
 */
class DeleteInstallerPathsStep extends AbstractStep {

    /**
     * This object is read only inside a block synchronized on this same object.
     */
    private final CentralInventory centralInventory;

    private final DeleteFromPathEnvAction action;

    private final IInventoryOperations inventoryOperations;

    DeleteInstallerPathsStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                             DeleteFromPathEnvAction action) {
        super(Messages.deleteInstallerPathsStepDescription(), /* showProgressMessageOnCurrentActivity = */false);
        this.centralInventory = centralInventory;
        this.action = action;
        this.inventoryOperations = inventoryOperations;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.deleteInstallerPathsStep());
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(Messages.deleteInstallerPathsStepCompleted());
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.deleteInstallerPathsStepFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        synchronized (centralInventory) {
            IInventoryVersion currentVersion = centralInventory.getCurrentVersion();
            // A missing current version fails the step with IllegalStateException before the
            // previous version is examined.
            Preconditions.checkState(currentVersion != null, "There is no current inventory version - no paths to delete");
            IInventoryVersion oldInventoryVersion = centralInventory.getPreviousVersion();
            if (oldInventoryVersion == null) {
                // no previous version, nothing to delete
                return;
            }
            // The action call stays inside the synchronized block, so the PATH update runs while
            // the inventory lock is held. An absent installer makes this call a no-op.
            inventoryOperations.getInstalledInstallerUninterruptibly(oldInventoryVersion)
                    .ifPresent(c -> {
                        ComponentKey componentKey = c.getKey();
                        action.apply(oldInventoryVersion, componentKey);
                    });
        }
    }

}
