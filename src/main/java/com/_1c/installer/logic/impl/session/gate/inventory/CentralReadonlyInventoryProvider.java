/*
 * Hands out a new read-only inventory view on each get, bound to the inventory folder the defaults
 * report at that moment; the view itself reopens the inventory on every read.
 */
package com._1c.installer.logic.impl.session.gate.inventory;

import com._1c.packaging.inventory.IInventoryDefaults;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Provides the read-only central inventory in the folder the inventory defaults name.
 */
public class CentralReadonlyInventoryProvider implements Provider<CentralReadonlyInventory> {

    private final IInventoryDefaults inventoryDefaults;

    @Inject
    CentralReadonlyInventoryProvider(IInventoryDefaults inventoryDefaults) {
        this.inventoryDefaults = inventoryDefaults;
    }

    @Override
    public CentralReadonlyInventory get() {
        return new CentralReadonlyInventory(inventoryDefaults.getInventoryDir());
    }
}
