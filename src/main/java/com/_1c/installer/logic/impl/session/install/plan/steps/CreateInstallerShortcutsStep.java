/*
 * Creates the shortcuts declared for the installer component of the distribution, and removes them
 * on rollback. It has no install context. Unlike the component step, it makes no planned-install
 * check and no inventory existence check, so it acts whenever the distro lists any installer
 * shortcuts. The installer's key and shortcuts are read from the distro info, and the directory is
 * resolved under the products home being edited in the central inventory. The action receives a
 * null product key and null deployment parameters, and its createdShortcuts list is the one later
 * handed to rollback.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.CreateShortcutsAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.model.distro.distro.InstallerComponent;
import com._1c.installer.model.distro.shortcut.ShortcutInfo;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

class CreateInstallerShortcutsStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IDistroDataService distroDataService;
    private final CreateShortcutsAction createShortcutsAction;
    /**
     * Same instance in apply and rollback. It starts empty, so rolling back after an early return
     * hands the action an empty list.
     */
    private volatile List<ShortcutInfo> createdShortcuts = new ArrayList<>();

    CreateInstallerShortcutsStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
            IDistroDataService distroDataService, CreateShortcutsAction createShortcutsAction) {
        super(IMessagesList.Messages.createInstallerShortcutsStepDescription(), true);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.distroDataService = distroDataService;
        this.createShortcutsAction = createShortcutsAction;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(IMessagesList.Messages.createInstallerShortcutsStepStarted());
    }

    @Override
    protected void describeApplyResult() {
        // isInterrupted leaves the interrupt flag set, so the caller still sees it after the
        // message is picked.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(IMessagesList.Messages.createInstallerShortcutsStepInterrupted());
        } else {
            setApplyStatusDescription(IMessagesList.Messages.createInstallerShortcutsStepCompleted());
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(IMessagesList.Messages.createInstallerShortcutsStepFailed());
    }

    @Override
    protected void describeRollback() {
        // The apply phase description, a space, then the rollback message, so the text follows on
        // from the apply status.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createInstallerShortcutsStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + IMessagesList.Messages.createInstallerShortcutsStepRollbackInterrupted());
        } else {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + IMessagesList.Messages.createInstallerShortcutsStepRollbackCompleted());
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createInstallerShortcutsStepRollbackFailed());
    }

    @Override
    protected void doApply(final IInstallationListener listener) {
        InstallerComponent installer = distroDataService.getDistroInfo().getInstaller();
        ComponentKey componentKey = installer.getComponentKey();
        List<ShortcutInfo> shortcuts = installer.getShortcuts();
        // No declared shortcuts means no lock and no action call.
        if (shortcuts.isEmpty()) {
            return;
        }

        Path currentProductsHome;
        // The lock covers only the read of the editing products home; the directory is derived
        // afterwards from the captured path.
        synchronized (centralInventory) {
            currentProductsHome = inventoryOperations.getEditingProductsHome(centralInventory);
        }
        Path componentDir = InstalledFilesLayout.getComponentDir(currentProductsHome, componentKey);
        // The product key and the deployment parameters are null, and the component key is the
        // installer's.
        createShortcutsAction.apply(shortcuts, null, componentKey, componentDir, createdShortcuts, null);
    }

    @Override
    protected void doRollback(final IInstallationListener listener) {
        // The key is read again from the distro info rather than kept from apply. It matches
        // apply's key only as long as the distro info still reports the same installer component.
        ComponentKey componentKey = distroDataService.getDistroInfo().getInstaller().getComponentKey();
        createShortcutsAction.rollback(createdShortcuts, null, componentKey);
    }

}
