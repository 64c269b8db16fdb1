/*
 * Creates the shortcuts declared at product level in the distribution for the product being
 * installed, and removes them on rollback. The product key comes from installParams, and the
 * shortcut list from the distro's product entry. The target is the product directory under the
 * products home being edited in the central inventory, not a component directory. The action
 * receives a null component key and null deployment parameters. Unlike the component step, doApply
 * makes no planned-install or already-installed check. The createdShortcuts list passed to the
 * action is the one rollback uses, with the key derived from installParams again.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.CreateShortcutsAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.model.distro.shortcut.ShortcutInfo;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

class CreateProductShortcutsStep extends AbstractContextAwareStep<InstallProductStep.Context> {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IDistroDataService distroDataService;
    private final CreateShortcutsAction createShortcutsAction;
    private final ProductInstallationParams installParams;
    private final String productName;
    /**
     * Shared by apply and rollback through the action calls. It is empty until apply reaches the
     * action, so an early return leaves rollback an empty list.
     */
    private volatile List<ShortcutInfo> createdShortcuts = new ArrayList<>();

    CreateProductShortcutsStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
            IDistroDataService distroDataService, CreateShortcutsAction createShortcutsAction,
            ProductInstallationParams installParams, String productName) {
        // The product name also feeds each status message below.
        super(IMessagesList.Messages.createProductShortcutsStepDescription(productName), true);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.distroDataService = distroDataService;
        this.createShortcutsAction = createShortcutsAction;
        this.installParams = installParams;
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(IMessagesList.Messages.createProductShortcutsStepStarted(productName));
    }

    @Override
    protected void describeApplyResult() {
        // isInterrupted does not clear the flag, so the interruption stays visible to the caller
        // after this message.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(IMessagesList.Messages.createProductShortcutsStepInterrupted(productName));
        } else {
            setApplyStatusDescription(IMessagesList.Messages.createProductShortcutsStepCompleted(productName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(IMessagesList.Messages.createProductShortcutsStepFailed(productName));
    }

    @Override
    protected void describeRollback() {
        // The apply phase description, a space, then the rollback message.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createProductShortcutsStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + IMessagesList.Messages.createProductShortcutsStepRollbackInterrupted());
        } else {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + IMessagesList.Messages.createProductShortcutsStepRollbackCompleted());
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + IMessagesList.Messages.createProductShortcutsStepRollbackFailed());
    }

    @Override
    protected void doApply(final IInstallationListener listener) {
        ProductKey productKey = installParams.getKey();
        List<ShortcutInfo> shortcuts = distroDataService.getProduct(productKey).getShortcuts();
        // With no product-level shortcuts the step returns before locking the inventory.
        if (shortcuts.isEmpty()) {
            return;
        }

        Path currentProductsHome;
        // Only the read of the editing products home is synchronized on the inventory; the product
        // directory is derived outside the lock.
        synchronized (centralInventory) {
            currentProductsHome = inventoryOperations.getEditingProductsHome(centralInventory);
        }
        // The product directory, not a component directory, because these shortcuts belong to the
        // product as a whole.
        Path productDir = InstalledFilesLayout.getProductDir(currentProductsHome, productKey);
        // The component key and the deployment parameters are null here, which sets these calls
        // apart from the component step's.
        createShortcutsAction.apply(shortcuts, productKey, null, productDir, createdShortcuts, null);
    }

    @Override
    protected void doRollback(final IInstallationListener listener) {
        // Uses the same key source and the same null component key as apply, so both calls pass
        // one key combination.
        createShortcutsAction.rollback(createdShortcuts, installParams.getKey(), null);
    }

}
