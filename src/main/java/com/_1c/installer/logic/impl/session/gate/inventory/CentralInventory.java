package com._1c.installer.logic.impl.session.gate.inventory;

import com._1c.packaging.inventory.IInventory;
import com._1c.packaging.inventory.IInventoryDefaults;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.IMutableInventoryVersion;
import com._1c.packaging.inventory.Inventory;

import java.nio.file.Path;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * The central inventory of this machine, as one session sees it. Readers and writers lock on this object.
 * A change is made in an editing version and becomes the current one on commit; the version that was current
 * before is then the previous one.
 */
public class CentralInventory implements IInventory {

    private final Inventory inventory;

    @Inject
    CentralInventory(IInventoryDefaults inventoryDefaults) {
        this.inventory = Inventory.open(inventoryDefaults.getInventoryDir());
    }

    @Nullable
    @Override
    public synchronized IInventoryVersion getCurrentVersion() {
        return inventory.getCurrentVersion();
    }

    @Nullable
    @Override
    public synchronized IMutableInventoryVersion getEditingVersion() {
        return inventory.getEditingVersion();
    }

    /**
     * The version the current one was made from.
     */
    @Nullable
    public synchronized IInventoryVersion getPreviousVersion() {
        return inventory.getPreviousVersion();
    }

    /**
     * Starts an editing copy of the current version whose products home is the given one.
     *
     * @throws IllegalStateException when an editing version exists
     */
    public synchronized IMutableInventoryVersion createEditingVersion(Path productsHome) {
        IMutableInventoryVersion editingVersion = inventory.createEditingVersion();
        editingVersion.getMutableMetadata().setProductsHome(productsHome);
        return editingVersion;
    }

    /**
     * Forgets the editing version, if any.
     */
    public synchronized void dropEditingVersion() {
        inventory.dropEditingVersion();
    }

    /**
     * Stores the editing version as the current one.
     */
    public synchronized void commit() {
        inventory.commit();
    }

    /**
     * Makes the previous version current again; the one that was current is the editing version again.
     */
    public synchronized void revertCommit() {
        inventory.revertCommit();
    }
}
