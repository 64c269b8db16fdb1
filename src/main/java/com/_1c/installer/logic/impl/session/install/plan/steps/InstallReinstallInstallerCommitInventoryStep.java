/*
 * A commit-inventory step for installing or reinstalling the installer component. It passes the
 * central inventory and a fixed description to the base class, which does the inventory work, and
 * supplies fixed status messages for start, completion and failure. None of the messages depends
 * on a product name. The completion message has no interrupted variant.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;

/**
 * Commits the inventory version of the installation or reinstallation of the installer component.
 */
class InstallReinstallInstallerCommitInventoryStep extends AbstractCommitInventoryStep {

    InstallReinstallInstallerCommitInventoryStep(CentralInventory centralInventory) {
        super(IMessagesList.Messages.installReinstallInstallerCommitInventoryStepDescription(), centralInventory);
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(IMessagesList.Messages.installReinstallInstallerCommitInventoryStep());
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(IMessagesList.Messages.installReinstallInstallerCommitInventoryStepCompleted());
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(IMessagesList.Messages.installReinstallInstallerCommitInventoryStepFailed());
    }
}
