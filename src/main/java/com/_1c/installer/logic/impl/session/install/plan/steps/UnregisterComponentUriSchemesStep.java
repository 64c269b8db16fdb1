/*
 * Removes the URI scheme registrations of one component of a product. doApply takes the central
 * inventory lock only to fetch the component from the previous inventory version, then calls
 * UnregisterUriSchemesAction outside the lock. A missing previous version or a missing component
 * record makes apply a no-op. doRollback delegates to the same action instance, so the two share
 * whatever state that action holds.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.UnregisterUriSchemesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.util.Optional;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Unregisters the URI schemes the component recorded in the previous inventory version and the current one no
 * longer records. Rollback registers them again.
 */
class UnregisterComponentUriSchemesStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final UnregisterUriSchemesAction action;
    private final String productName;
    /**
     * Lookup key in the previous inventory version. Only this key, not the product key, is used to
     * find the component.
     */
    private final ComponentKey componentKey;
    private final String componentName;

    UnregisterComponentUriSchemesStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                                      UnregisterUriSchemesAction action, ProductKey productKey,
                                      String productName, ComponentKey componentKey, String componentName) {
        super(Messages.unregisterComponentUriSchemesStepDescription(productName, componentName), false);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.action = action;
        this.productName = productName;
        this.componentKey = componentKey;
        this.componentName = componentName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.unregisterComponentUriSchemesStep(productName, componentName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(Messages.unregisterComponentUriSchemesStepCompleted(productName, componentName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.unregisterComponentUriSchemesStepFailed(productName, componentName));
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        Optional<IComponent> component;
        // Holding the centralInventory monitor keeps the previous version from being swapped by
        // other locking code between the read and the lookup.
        synchronized (centralInventory) {
            // A null previous version and an absent component both end as an empty Optional, which
            // leaves the action uncalled.
            component = Optional.ofNullable(centralInventory.getPreviousVersion())
                    .flatMap(previousVersion -> inventoryOperations.findComponent(previousVersion, componentKey));
        }
        // The action keeps the schemes the current version still records.
        component.ifPresent(action::apply);
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // Delegates entirely to the action that apply used.
        action.rollback();
    }
}
