/*
 * Deletes the shortcuts registered for the installer component in the previous inventory version.
 * While synchronized on the shared CentralInventory, doApply loads the component snapshots of the
 * previous version and looks up its installer, keeping it only if it has shortcuts. The lock is
 * then released and DeleteShortcutsAction is called with that component. When there is no previous
 * version, no installer or no shortcuts, the step does nothing.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.DeleteShortcutsAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.packaging.inventory.IInstalledShortcutsContainer;
import com._1c.packaging.inventory.IInstallerComponent;

import java.util.Optional;

/**
 * A step that deletes shortcuts of the installer component from the previous inventory version.
 */
class DeleteInstallerShortcutsStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final DeleteShortcutsAction action;

    DeleteInstallerShortcutsStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                                 DeleteShortcutsAction action) {
        super(Messages.deleteInstallerShortcutsStepDescription(), false);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.action = action;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.deleteInstallerShortcutsStep());
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(Messages.deleteInstallerShortcutsStepCompleted());
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.deleteInstallerShortcutsStepFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        final IInstallerComponent installerComponent;
        synchronized (centralInventory) {
            // In this Optional chain, a null previous version, an absent installer or a false
            // hasShortcuts each collapse to null, which skips the action below.
            installerComponent = Optional.ofNullable(centralInventory.getPreviousVersion()).flatMap(
                    previousVersion -> {
                        previousVersion.loadComponentSnapshotsUninterruptibly();
                        return inventoryOperations.getInstalledInstallerUninterruptibly(previousVersion);
                    }
            ).filter(IInstalledShortcutsContainer::hasShortcuts).orElse(null);
        }
        if (installerComponent != null) {
            // The second argument is passed as null. The installer component itself is the
            // shortcut container, and its key identifies it to the action.
            action.apply(installerComponent, null, installerComponent.getKey());
        }
    }

}
