/*
 * Creates the shortcuts the distribution declares for one component of a product during
 * installation, and removes them on rollback. doApply goes ahead only when three things hold: the
 * install context plans this component, the distro lists at least one shortcut for it, and the
 * component is not already present in the current inventory. It then resolves the component
 * directory under the products home being edited and hands the shortcut list to
 * CreateShortcutsAction. The createdShortcuts list is shared state: the same instance goes to the
 * apply call and to the rollback call, so rollback gets whatever apply put there.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.CreateShortcutsAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.UserConfiguredDeploymentParameters;
import com._1c.installer.model.distro.shortcut.ShortcutInfo;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.annotations.VisibleForTesting;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

class CreateComponentShortcutsStep extends AbstractContextAwareStep<InstallProductStep.Context> {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IDistroDataService distroDataService;
    private final CreateShortcutsAction createShortcutsAction;
    private final ProductKey productKey;
    private final ComponentKey componentKey;
    private final String productName;
    private final String componentName;
    /**
     * May be null; it is passed to the action unchanged.
     */
    @Nullable
    private final UserConfiguredDeploymentParameters deploymentParameters;
    /**
     * Starts empty, so a rollback after an early return in doApply passes an empty list to the
     * action.
     */
    private volatile List<ShortcutInfo> createdShortcuts = new ArrayList<>();

    CreateComponentShortcutsStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
            IDistroDataService distroDataService, CreateShortcutsAction createShortcutsAction, ProductKey productKey,
            ComponentKey componentKey, String productName, String componentName,
            @Nullable UserConfiguredDeploymentParameters deploymentParameters) {
        super(IMessagesList.Messages.copyComponentShortcutsStepDescription(productName, componentName), true);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.distroDataService = distroDataService;
        this.createShortcutsAction = createShortcutsAction;
        this.productKey = productKey;
        this.componentKey = componentKey;
        this.productName = productName;
        this.componentName = componentName;
        this.deploymentParameters = deploymentParameters;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(IMessagesList.Messages.copyComponentShortcutsStepStarted(productName, componentName));
    }

    @Override
    protected void describeApplyResult() {
        // isInterrupted reads the flag without clearing it, so the code running this step can
        // still see the interruption after the message is chosen.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(
                    IMessagesList.Messages.copyComponentShortcutsStepInterrupted(productName, componentName));
        } else {
            setApplyStatusDescription(
                    IMessagesList.Messages.copyComponentShortcutsStepCompleted(productName, componentName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(IMessagesList.Messages.copyComponentShortcutsStepFailed(productName, componentName));
    }

    @Override
    protected void describeRollback() {
        // Rollback text is the apply phase description, a space, then the rollback message, so it
        // reads as a follow-on to the apply status.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.copyComponentShortcutsStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + IMessagesList.Messages.copyComponentShortcutsStepRollbackInterrupted());
        } else {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + IMessagesList.Messages.copyComponentShortcutsStepRollbackCompleted());
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.copyComponentShortcutsStepRollbackFailed());
    }

    @Override
    protected void doApply(final IInstallationListener listener) {
        // A component the context does not plan to install gets no shortcuts, and createdShortcuts
        // stays empty.
        if (!context.isPlannedToInstall(componentKey)) {
            return;
        }
        List<ShortcutInfo> shortcuts =
                distroDataService.getProduct(productKey).getComponent(componentKey).getShortcuts();
        // With no declared shortcuts the step returns before taking the inventory lock.
        if (shortcuts.isEmpty()) {
            return;
        }

        Path currentProductsHome;
        // The existence check and the read of the editing products home run in one block
        // synchronized on the inventory, so no other block locked on the same object can run
        // between them.
        synchronized (centralInventory) {
            if (inventoryOperations.componentExistsInCurrent(centralInventory, componentKey)) {
                logger.debug("Shortcuts creation is skipped because {} was already installed", componentKey);
                // A component already recorded in the current inventory keeps its existing
                // shortcuts; returning here leaves nothing for rollback to remove.
                return;
            }
            currentProductsHome = inventoryOperations.getEditingProductsHome(centralInventory);
        }
        // Computed outside the lock from the path captured inside it.
        Path componentDir = InstalledFilesLayout.getComponentDir(currentProductsHome, componentKey);
        // The product key, the component key and the possibly null deployment parameters go
        // together with the directory; createdShortcuts is the same list that doRollback later
        // passes.
        createShortcutsAction.apply(shortcuts, productKey, componentKey, componentDir, createdShortcuts,
                deploymentParameters);
    }

    @Override
    protected void doRollback(final IInstallationListener listener) {
        createShortcutsAction.rollback(createdShortcuts, productKey, componentKey);
    }

    @VisibleForTesting
    List<ShortcutInfo> getCreatedShortcuts() {
        return createdShortcuts;
    }

}
