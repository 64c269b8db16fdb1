/*
 * A commit-inventory step for installing one product. The base class gets the central inventory
 * and a description that names the product. This subclass only supplies the status messages for
 * start, completion and failure. Its result message has no interrupted variant, so the composite
 * steps are the only ones here that report an interruption.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;

/**
 * Commits the inventory version of the installation of a product.
 */
class InstallProductCommitInventoryStep extends AbstractCommitInventoryStep {

    /**
     * Used only to build the status messages; the inventory work itself is done by the base class.
     */
    private final String productName;

    InstallProductCommitInventoryStep(CentralInventory centralInventory, String productName) {
        super(IMessagesList.Messages.installProductCommitInventoryStepDescription(productName), centralInventory);
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(IMessagesList.Messages.installProductCommitInventoryStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(IMessagesList.Messages.installProductCommitInventoryStepCompleted(productName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(IMessagesList.Messages.installProductCommitInventoryStepFailed(productName));
    }
}
