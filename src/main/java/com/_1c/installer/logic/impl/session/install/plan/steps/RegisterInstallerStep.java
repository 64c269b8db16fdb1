/*
 * Writes the installer component's record into the editing inventory metadata as one plan step.
 * doApply reads the installer description from the distribution data. Holding the central
 * inventory lock, it requires an editing version and computes the component folder from the
 * editing products home and the installer's component key. It then stores the mapped record
 * through setInstallerComponent. The remaining methods only set status texts.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.gate.inventory.InventoryDataMapper;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.model.distro.distro.InstallerComponent;
import com._1c.packaging.inventory.IMutableInventoryVersion;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com.google.common.base.Preconditions;

import java.nio.file.Path;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Records the distribution's installer component in the editing inventory version, with its folder under the
 * editing products home. The rollback changes nothing: the step that created the editing version drops it.
 */
class RegisterInstallerStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IDistroDataService distroDataService;
    private final IInventoryOperations inventoryOperations;

    RegisterInstallerStep(CentralInventory centralInventory, IDistroDataService distroDataService,
                          IInventoryOperations inventoryOperations) {
        super(Messages.registerInstallerStepDescription(), true);
        this.centralInventory = centralInventory;
        this.distroDataService = distroDataService;
        this.inventoryOperations = inventoryOperations;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.registerInstallerStep());
    }

    @Override
    protected void describeApplyResult() {
        // The flag is read, not cleared, so an interruption that happened during apply still shows
        // in the completion text and reaches the caller.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.registerInstallerStepInterrupted());
        } else {
            setApplyStatusDescription(Messages.registerInstallerStepCompleted());
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.registerInstallerStepFailed());
    }

    @Override
    protected void describeRollbackResult() {
        // The rollback result always reports rolled back, appended to the apply phase text,
        // because this step keeps no state of its own to undo.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.registerInstallerStepRolledback());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        InstallerComponent installer = distroDataService.getDistroInfo().getInstaller();
        // The editing version, its products home and the metadata write are all taken under one
        // lock on the shared inventory, so other steps that lock the same object see the change as
        // a whole.
        synchronized (centralInventory) {
            IMutableInventoryVersion editingVersion = centralInventory.getEditingVersion();
            // Guava's checkState throws IllegalStateException with this message when the step runs
            // while no editing version is open.
            Preconditions.checkState(editingVersion != null, "There is no editing inventory version");
            Path componentDir = InstalledFilesLayout.getComponentDir(
                    inventoryOperations.getEditingProductsHome(centralInventory), installer.getComponentKey());
            // The mapper combines the distribution's installer description with the computed
            // folder into the inventory's installed-component record.
            editingVersion.getMutableMetadata()
                    .setInstallerComponent(InventoryDataMapper.toInstalledInstallerComponent(installer, componentDir));
        }
        // Logged only after the lock is released and the record is stored.
        logger.info(Messages.installerInstalled(installer.getComponentKey()));
    }
}
