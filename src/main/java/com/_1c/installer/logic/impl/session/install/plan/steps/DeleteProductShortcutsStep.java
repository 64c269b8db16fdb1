/*
 * Finds the product in the previous inventory version by the key from the uninstallation
 * parameters, reading under the central inventory's monitor. With the lock released, it hands the
 * product to the shortcuts action with no component key. A missing previous version or a missing
 * product skips the action. No state is kept, and rollback is a no-op.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.DeleteShortcutsAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductUninstallationParams;
import com._1c.packaging.inventory.IProduct;

import java.util.Optional;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Deletes the product-level shortcuts the product recorded in the previous inventory version and the current one no
 * longer records.
 */
class DeleteProductShortcutsStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final DeleteShortcutsAction action;
    /**
     * Only the product key is read from these parameters, once for the lookup and once for the
     * action.
     */
    private final ProductUninstallationParams params;
    private final String productName;

    DeleteProductShortcutsStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                               DeleteShortcutsAction action, ProductUninstallationParams params, String productName) {
        super(Messages.deleteProductShortcutsStepDescription(productName), false);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.action = action;
        this.params = params;
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.deleteProductShortcutsStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(Messages.deleteProductShortcutsStepCompleted(productName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        // The failure message of this family is named deleteShortcutsFilesStepFailed.
        setApplyStatusDescription(Messages.deleteShortcutsFilesStepFailed(productName));
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        Optional<IProduct> product;
        synchronized (centralInventory) {
            // ofNullable plus flatMap skips the lookup when there is no previous version, so
            // findProduct never receives null.
            product = Optional.ofNullable(centralInventory.getPreviousVersion())
                    .flatMap(previousVersion -> inventoryOperations.findProduct(previousVersion, params.getKey()));
        }
        // The null component key marks these as product shortcuts; the action keeps those still recorded.
        product.ifPresent(p -> action.apply(p, params.getKey(), null));
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // deletion of shortcuts is irreversible, rollback is not needed
    }
}
