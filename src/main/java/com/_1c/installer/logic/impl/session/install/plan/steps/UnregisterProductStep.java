/*
 * Updates the inventory version being edited for the uninstallation of one product, holding the
 * lock on the central inventory object throughout. doApply finds the product by the key in
 * ProductUninstallationParams and collects the keys of the components it records. It compares them
 * with the selected components: a selection covering every recorded key removes the product entry,
 * and a smaller one removes the selected components one by one. All changes and log lines happen
 * inside the lock.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductUninstallationParams;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IMutableInventoryMeta;
import com._1c.packaging.inventory.IMutableInventoryVersion;
import com._1c.packaging.inventory.IProduct;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Removes the selected components of a product from the editing inventory version, or the whole product when every
 * component it records is selected. The editing version is dropped on rollback by the step that created it.
 */
class UnregisterProductStep extends AbstractStep {

    private final CentralInventory centralInventory;
    /**
     * Supplies both the product key and the set of selected component keys.
     */
    private final ProductUninstallationParams params;
    private final String productName;

    UnregisterProductStep(CentralInventory centralInventory, ProductUninstallationParams params, String productName) {
        super(Messages.unregisterProductStepDescription(productName), true);
        this.centralInventory = centralInventory;
        this.params = params;
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.unregisterProductStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(Messages.unregisterProductStepCompleted(productName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.unregisterProductStepFailed(productName));
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        ProductKey productKey = params.getKey();
        synchronized (centralInventory) {
            IMutableInventoryVersion editingVersion = centralInventory.getEditingVersion();
            // Requires an editing version opened by an earlier step. Otherwise
            // IllegalStateException is thrown before anything changes.
            Preconditions.checkState(editingVersion != null, "There is no editing inventory version");
            IMutableInventoryMeta meta = editingVersion.getMutableMetadata();
            // Scans the products recorded in the editing version for one whose key equals
            // productKey.
            Optional<IProduct> product = meta.view().productsStream()
                    .filter(p -> p.getKey().equals(productKey))
                    .findAny();
            // A product the editing version does not record fails the step with its key in the
            // message, leaving the metadata untouched.
            Preconditions.checkState(product.isPresent(), "Product is not recorded in the inventory, %s", productKey);
            Set<ComponentKey> recorded = product.get().getComponents().stream()
                    .map(IComponent::getKey)
                    .collect(Collectors.toSet());

            // containsAll lets the selection hold extra keys. With recorded {A, B}, selecting {A,
            // B, C} removes the whole product, while selecting {A} goes to the loop. A product
            // that records no components gives an empty set, which any selection contains, so the
            // whole product is removed.
            if (params.getSelectedComponents().containsAll(recorded)) {
                meta.removeProduct(productKey);
                logger.info(Messages.productUninstalled(productKey));
                return;
            }
            for (ComponentKey componentKey : params.getSelectedComponents()) {
                // removeComponent reports whether it removed anything. Selected keys that are not
                // recorded are passed over silently instead of failing.
                if (meta.removeComponent(componentKey)) {
                    logger.info(Messages.componentUninstalled(productKey, componentKey));
                }
            }
            // Logged even when the loop removed no component.
            logger.info(Messages.productComponentsUninstalled(productKey));
        }
    }

    /**
     * The body is empty: undoing the metadata edits is left to dropping the editing version.
     */
    @Override
    protected void doRollback(IInstallationListener listener) {
        // the editing version is dropped by the step that created it, rollback is not needed
    }
}
