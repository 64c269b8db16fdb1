/*
 * Removes a product's URI schemes during uninstallation. doApply looks up the product in the
 * previous inventory version, using the key from the uninstallation params, while holding the
 * central inventory lock. It then hands the product to UnregisterUriSchemesAction, which leaves
 * alone the schemes the current version still records and remembers the ones it removed. Rollback
 * asks the same action instance to register those again, so the action's state is what links apply
 * to rollback.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.UnregisterUriSchemesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductUninstallationParams;
import com._1c.packaging.inventory.IProduct;

import java.util.Optional;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Unregisters the URI schemes the product recorded in the previous inventory version and the current one no longer
 * records. Rollback registers them again.
 */
class UnregisterProductUriSchemesStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final UnregisterUriSchemesAction action;
    private final ProductUninstallationParams params;
    private final String productName;

    UnregisterProductUriSchemesStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                                    UnregisterUriSchemesAction action, ProductUninstallationParams params,
                                    String productName) {
        // Passing false keeps this step's status texts in the log only: AbstractStep.report never
        // forwards them to the listener.
        super(Messages.unregisterProductUriSchemesStepDescription(productName), false);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.action = action;
        this.params = params;
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.unregisterProductUriSchemesStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(Messages.unregisterProductUriSchemesStepCompleted(productName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.unregisterProductUriSchemesStepFailed(productName));
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        Optional<IProduct> product;
        // The lock is held only for the lookup and is released before the action runs; the action
        // takes the same monitor itself.
        synchronized (centralInventory) {
            // With no previous version, or no product with that key in it, the Optional is empty
            // and apply does nothing; rollback then finds nothing to register again.
            product = Optional.ofNullable(centralInventory.getPreviousVersion())
                    .flatMap(previousVersion -> inventoryOperations.findProduct(previousVersion, params.getKey()));
        }
        // The action keeps the schemes the current version still records.
        product.ifPresent(action::apply);
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // Only schemes the action actually unregistered, and whose command it read, are registered
        // again; each failure is logged and the rest still proceed.
        action.rollback();
    }
}
