/*
 * Looks up the component in the previous inventory version while holding the central inventory's
 * monitor. Outside the lock, it then passes the component, with the product and component keys, to
 * the shortcuts action. When there is no previous version, or that version lacks the component,
 * nothing happens. The step keeps no state between apply and rollback, and rollback is a no-op.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.DeleteShortcutsAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.util.Optional;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Deletes the shortcuts the component recorded in the previous inventory version and the current one no longer
 * records.
 */
class DeleteComponentShortcutsStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final DeleteShortcutsAction action;
    /**
     * Passed to the action next to the component key so shortcuts can be matched to both product
     * and component.
     */
    private final ProductKey productKey;
    private final String productName;
    private final ComponentKey componentKey;
    private final String componentName;

    DeleteComponentShortcutsStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                                 DeleteShortcutsAction action, ProductKey productKey, String productName,
                                 ComponentKey componentKey, String componentName) {
        super(Messages.deleteComponentShortcutsStepDescription(productName, componentName), false);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.action = action;
        this.productKey = productKey;
        this.productName = productName;
        this.componentKey = componentKey;
        this.componentName = componentName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.deleteComponentShortcutsStep(productName, componentName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(Messages.deleteComponentShortcutsStepCompleted(productName, componentName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.deleteComponentShortcutsStepFailed(productName, componentName));
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        // Declared outside the lock so the monitor is held only for the inventory read and not
        // while the action touches the file system.
        Optional<IComponent> component;
        synchronized (centralInventory) {
            // Optional.ofNullable turns a missing previous version into an empty result, so
            // findComponent is never called with null; an empty result from findComponent also
            // skips the action.
            component = Optional.ofNullable(centralInventory.getPreviousVersion())
                    .flatMap(previousVersion -> inventoryOperations.findComponent(previousVersion, componentKey));
        }
        // The action keeps the shortcuts the current version still records.
        component.ifPresent(c -> action.apply(c, productKey, componentKey));
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // deletion of shortcuts is irreversible, rollback is not needed
    }
}
