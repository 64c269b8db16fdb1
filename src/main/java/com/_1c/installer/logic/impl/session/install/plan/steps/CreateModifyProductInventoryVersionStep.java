/*
 * Opens the editing inventory version before a product is modified. Creation and rollback come
 * from AbstractCreateInventoryVersionStep; this class supplies only the status texts, each naming
 * the product. The describe methods set one text per phase: apply start, result and failure, then
 * rollback start, result and failure. Rollback texts are the apply phase description, a space and
 * a rollback message.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.InventoryState;
import com._1c.installer.logic.session.install.InstallationActionRequest;

/**
 * Starts the editing inventory version for the modification of a product.
 */
class CreateModifyProductInventoryVersionStep extends AbstractCreateInventoryVersionStep {

    private final String productName;

    CreateModifyProductInventoryVersionStep(CentralInventory centralInventory, InventoryState inventoryState,
            InstallationActionRequest request,
            String productName) {
        // The product name is passed into the step description given to the parent, and is also
        // stored for the later status texts.
        super(IMessagesList.Messages.createModifyProductInventoryVersionStepDescription(productName), centralInventory, inventoryState, request);
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(IMessagesList.Messages.createModifyProductInventoryVersionStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        // The interrupt flag is read without being cleared, choosing the interrupted text over the
        // completed one while leaving the flag set.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(IMessagesList.Messages.createModifyProductInventoryVersionStepInterrupted(productName));
        } else {
            setApplyStatusDescription(IMessagesList.Messages.createModifyProductInventoryVersionStepCompleted(productName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(IMessagesList.Messages.createModifyProductInventoryVersionStepFailed(productName));
    }

    @Override
    protected void describeRollback() {
        // Appending to the apply phase description makes the rollback text show which apply
        // outcome it follows.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createModifyProductInventoryVersionStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        // The rollback result always reports the rolled-back text; unlike apply, no interrupted
        // variant is chosen.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createModifyProductInventoryVersionStepRolledback());
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createModifyProductInventoryVersionStepRollbackFailed());
    }
}
