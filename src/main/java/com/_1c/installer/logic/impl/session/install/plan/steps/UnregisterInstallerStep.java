/*
 * Drops the installer component's entry from the inventory version being edited. It holds the
 * central inventory lock while it reads the installer record and removes it. If an installer is
 * recorded, its key is logged after the lock is released. The rollback status text is built from
 * the apply phase description plus a rolled-back note.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.packaging.inventory.IInstallerComponent;
import com._1c.packaging.inventory.IMutableInventoryVersion;
import com.google.common.base.Preconditions;

import java.util.Optional;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Removes the recorded installer component from the editing inventory version. Its files and registrations are
 * removed by the steps that run after the commit. The rollback changes nothing: the step that created the editing
 * version drops it.
 */
class UnregisterInstallerStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;

    UnregisterInstallerStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations) {
        super(Messages.unregisterInstallerStepDescription(), true);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.unregisterInstallerStep());
    }

    @Override
    protected void describeApplyResult() {
        // Reads the interrupt flag without clearing it, to choose the interrupted text over the
        // completed one.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.unregisterInstallerStepInterrupted());
        } else {
            setApplyStatusDescription(Messages.unregisterInstallerStepCompleted());
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.unregisterInstallerStepFailed());
    }

    @Override
    protected void describeRollbackResult() {
        // Joins two texts with a space, for example the completed apply text followed by the
        // rolled-back note.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.unregisterInstallerStepRolledback());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        Optional<IInstallerComponent> installer;
        synchronized (centralInventory) {
            IMutableInventoryVersion editingVersion = centralInventory.getEditingVersion();
            // Requires that an earlier step opened an editing version. Otherwise
            // IllegalStateException is thrown and nothing is removed.
            Preconditions.checkState(editingVersion != null, "There is no editing inventory version");
            // Looks in the editing version itself, so an installer already removed there is not
            // found again.
            installer = inventoryOperations.getInstalledInstallerUninterruptibly(editingVersion);
            // Removes the installer by its key from the mutable metadata, inside the lock. With no
            // installer recorded, nothing changes.
            installer.ifPresent(c -> editingVersion.getMutableMetadata().removeInstallerComponent(c.getKey()));
        }
        // Logging happens outside the lock and only when an installer was found and removed.
        installer.ifPresent(c -> logger.info(Messages.installerUninstalled(c.getKey())));
    }
}
