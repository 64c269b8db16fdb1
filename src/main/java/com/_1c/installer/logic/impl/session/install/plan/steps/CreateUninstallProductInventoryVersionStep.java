/*
 * Opens the editing inventory version before a product is uninstalled. Creation and rollback come
 * from AbstractCreateInventoryVersionStep; this class adds only status texts that name the
 * product. One describe method sets the text for each phase of apply and rollback. Every rollback
 * text is the apply phase description followed by a space and a rollback message.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.InventoryState;
import com._1c.installer.logic.session.install.InstallationActionRequest;

/**
 * Starts the editing inventory version for the uninstallation of a product.
 */
class CreateUninstallProductInventoryVersionStep extends AbstractCreateInventoryVersionStep {

    private final String productName;

    CreateUninstallProductInventoryVersionStep(CentralInventory centralInventory, InventoryState inventoryState,
            InstallationActionRequest request,
            String productName) {
        // The product name is used twice: in the fixed step description handed to the parent, and
        // in a field read by every apply status text.
        super(IMessagesList.Messages.createUninstallProductInventoryVersionStepDescription(productName), centralInventory, inventoryState, request);
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(IMessagesList.Messages.createUninstallProductInventoryVersionStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        // Only reading the interrupt flag keeps it set for the caller, while the interrupted text
        // replaces the completed one.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(IMessagesList.Messages.createUninstallProductInventoryVersionStepInterrupted(productName));
        } else {
            setApplyStatusDescription(IMessagesList.Messages.createUninstallProductInventoryVersionStepCompleted(productName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(IMessagesList.Messages.createUninstallProductInventoryVersionStepFailed(productName));
    }

    @Override
    protected void describeRollback() {
        // The rollback text builds on the apply phase description, so the user sees what state the
        // version creation reached before it was undone.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createUninstallProductInventoryVersionRollback());
    }

    @Override
    protected void describeRollbackResult() {
        // No interrupted variant exists for the rollback result; the rolled-back text is always
        // set here.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createUninstallProductInventoryVersionRolledback());
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createUninstallProductInventoryVersionRollbackFailed());
    }
}
