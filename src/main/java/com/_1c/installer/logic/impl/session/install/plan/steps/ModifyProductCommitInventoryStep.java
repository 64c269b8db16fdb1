/*
 * A commit-inventory step for modifying one product. It passes the central inventory and a
 * description that names the product to the base class, which does the inventory work. This
 * subclass supplies the status messages for start, completion and failure. As with the
 * installation counterpart, the completion message has no interrupted variant.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;

/**
 * Commits the inventory version of the modification of a product.
 */
class ModifyProductCommitInventoryStep extends AbstractCommitInventoryStep {

    /**
     * Used only to build the status messages.
     */
    private final String productName;

    ModifyProductCommitInventoryStep(CentralInventory centralInventory, String productName) {
        super(IMessagesList.Messages.modifyProductCommitInventoryStepDescription(productName), centralInventory);
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(IMessagesList.Messages.modifyProductCommitInventoryStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(IMessagesList.Messages.modifyProductCommitInventoryStepCompleted(productName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(IMessagesList.Messages.modifyProductCommitInventoryStepFailed(productName));
    }
}
