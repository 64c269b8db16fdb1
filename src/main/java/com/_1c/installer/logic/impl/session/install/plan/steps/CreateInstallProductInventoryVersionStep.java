/*
 * Opens the editing inventory version before a product is installed. Creation and rollback come
 * from AbstractCreateInventoryVersionStep; this class only adds status texts that name the
 * product. Each describe method sets the text for one phase: start, result and failure of apply,
 * and the three rollback outcomes. Every rollback text is the apply phase description followed by
 * a space and a rollback message.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.InventoryState;
import com._1c.installer.logic.session.install.InstallationActionRequest;

/**
 * Starts the editing inventory version for the installation of a product.
 */
class CreateInstallProductInventoryVersionStep extends AbstractCreateInventoryVersionStep {

    private final String productName;

    CreateInstallProductInventoryVersionStep(CentralInventory centralInventory, InventoryState inventoryState,
            InstallationActionRequest request,
            String productName) {
        // The product name goes into the fixed step description passed up to the parent, and is
        // also kept in a field because the status texts are built from it later.
        super(IMessagesList.Messages.createInstallProductInventoryVersionStepDescription(productName), centralInventory, inventoryState, request);
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(IMessagesList.Messages.createInstallProductInventoryVersionStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        // The interrupt flag is only read, not cleared, so an interrupted thread gets the
        // interrupted text instead of the completed one.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(IMessagesList.Messages.createInstallProductInventoryVersionStepInterrupted(productName));
        } else {
            setApplyStatusDescription(IMessagesList.Messages.createInstallProductInventoryVersionStepCompleted(productName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(IMessagesList.Messages.createInstallProductInventoryVersionStepFailed(productName));
    }

    @Override
    protected void describeRollback() {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createInstallProductInventoryVersionRollback());
    }

    @Override
    protected void describeRollbackResult() {
        // Unlike the apply result, the rollback result has no interrupted variant; it always
        // reports the rolled-back text.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createInstallProductInventoryVersionRolledback());
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createInstallProductInventoryVersionRollbackFailed());
    }
}
