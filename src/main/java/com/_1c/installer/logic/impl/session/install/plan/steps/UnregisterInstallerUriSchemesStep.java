/*
 * Removes the URI scheme registrations of the installer component. doApply reads the installer
 * from the previous inventory version under the central inventory lock and passes it to
 * UnregisterUriSchemesAction after releasing the lock. A missing previous version or installer
 * record skips the action. Rollback goes to the same action instance.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.UnregisterUriSchemesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.packaging.inventory.IInstallerComponent;
import com._1c.packaging.inventory.IInventoryVersion;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Runs after the commit of a reinstallation: unregisters the URI schemes of the installer component recorded in the
 * previous inventory version that the current version no longer records. The rollback registers them again.
 */
class UnregisterInstallerUriSchemesStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final UnregisterUriSchemesAction action;

    UnregisterInstallerUriSchemesStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                                      UnregisterUriSchemesAction action) {
        super(Messages.unregisterInstallerUriSchemesStepDescription(), false);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.action = action;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.unregisterInstallerUriSchemesStep());
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(Messages.unregisterInstallerUriSchemesStepCompleted());
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.unregisterInstallerUriSchemesStepFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        IInstallerComponent installerComponent;
        // The lock covers reading the previous version and finding the installer in it, but not
        // the action.
        synchronized (centralInventory) {
            IInventoryVersion previousVersion = centralInventory.getPreviousVersion();
            // Becomes null when there is no previous version or when that version records no
            // installer.
            installerComponent = previousVersion == null ? null
                    : inventoryOperations.getInstalledInstallerUninterruptibly(previousVersion).orElse(null);
        }
        // The action compares with the current version under the inventory lock itself.
        if (installerComponent != null) {
            // Called only when the previous version recorded an installer.
            action.apply(installerComponent);
        }
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // Delegates to the action that apply used.
        action.rollback();
    }
}
