/*
 * Supplies the status texts, each naming the product, for the inventory commit that ends a product
 * uninstallation. The commit itself and its use of the central inventory are inherited from
 * AbstractCommitInventoryStep.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;

/**
 * Commits the inventory version of the uninstallation of a product.
 */
class UninstallProductCommitInventoryStep extends AbstractCommitInventoryStep {

    /**
     * Used only to fill the status messages.
     */
    private final String productName;

    UninstallProductCommitInventoryStep(CentralInventory centralInventory, String productName) {
        super(IMessagesList.Messages.uninstallProductCommitInventoryStepDescription(productName), centralInventory);
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(IMessagesList.Messages.uninstallProductCommitInventoryStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        // There is no interrupted variant: the completed text is set whatever the state of the
        // thread.
        setApplyStatusDescription(IMessagesList.Messages.uninstallProductCommitInventoryStepCompleted(productName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(IMessagesList.Messages.uninstallProductCommitInventoryStepFailed(productName));
    }
}
