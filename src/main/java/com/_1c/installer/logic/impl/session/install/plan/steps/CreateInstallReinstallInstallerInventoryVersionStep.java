/*
 * Opens the editing inventory version before the installer component is installed or reinstalled.
 * Creation and rollback come from AbstractCreateInventoryVersionStep; this class only supplies
 * status texts, none of which take a product name. Each describe method sets the text for one
 * phase. Every rollback text is the apply phase description followed by a space and a rollback
 * message.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.InventoryState;
import com._1c.installer.logic.session.install.InstallationActionRequest;

/**
 * Starts the editing inventory version for the installation or reinstallation of the installer component.
 */
class CreateInstallReinstallInstallerInventoryVersionStep extends AbstractCreateInventoryVersionStep {

    CreateInstallReinstallInstallerInventoryVersionStep(CentralInventory centralInventory, InventoryState inventoryState,
            InstallationActionRequest request) {
        // The description takes no arguments, unlike the product steps, because nothing
        // product-specific is named in these texts.
        super(IMessagesList.Messages.createInstallReinstallInstallerInventoryVersionStepDescription(),
                centralInventory, inventoryState, request);
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(IMessagesList.Messages.createInstallReinstallInstallerInventoryVersionStep());
    }

    @Override
    protected void describeApplyResult() {
        // Reading the interrupt flag leaves it set, so the result is reported as interrupted and
        // the flag still reaches the caller.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(IMessagesList.Messages.createInstallReinstallInstallerInventoryVersionStepInterrupted());
        } else {
            setApplyStatusDescription(IMessagesList.Messages.createInstallReinstallInstallerInventoryVersionStepCompleted());
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(IMessagesList.Messages.createInstallReinstallInstallerInventoryVersionStepFailed());
    }

    @Override
    protected void describeRollback() {
        // Prefixing the apply phase description shows how far version creation got before the
        // rollback began.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createInstallReinstallInstallerInventoryVersionRollback());
    }

    @Override
    protected void describeRollbackResult() {
        // No interrupted check is made here; the rolled-back text is used whatever the thread's
        // interrupt state.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createInstallReinstallInstallerInventoryVersionRolledback());
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createInstallReinstallInstallerInventoryVersionRollbackFailed());
    }
}
