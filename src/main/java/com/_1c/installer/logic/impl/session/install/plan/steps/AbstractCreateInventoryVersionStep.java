package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.InventoryState;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.InstallationActionRequest;

/**
 * Starts the editing inventory version in which the following steps record their changes, with the products home
 * the request and the inventory state decide. Rollback forgets the editing version it created unless it was
 * committed.
 */
abstract class AbstractCreateInventoryVersionStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final InventoryState inventoryState;
    private final InstallationActionRequest request;
    private volatile boolean created;

    AbstractCreateInventoryVersionStep(String description, CentralInventory centralInventory,
                                       InventoryState inventoryState, InstallationActionRequest request) {
        super(description, true);
        this.centralInventory = centralInventory;
        this.inventoryState = inventoryState;
        this.request = request;
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        synchronized (centralInventory) {
            centralInventory.createEditingVersion(inventoryState.determineProductsHome(request));
            created = true;
        }
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        synchronized (centralInventory) {
            if (created) {
                centralInventory.dropEditingVersion();
                created = false;
            }
        }
    }
}
