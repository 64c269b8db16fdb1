package com._1c.installer.logic.impl.session.gate.inventory;

import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.Inventory;

import java.nio.file.Path;

import javax.annotation.Nullable;

/**
 * The central inventory read outside a session: every call reads what is stored now.
 */
public class CentralReadonlyInventory {

    private final Path inventoryDir;

    CentralReadonlyInventory(Path inventoryDir) {
        this.inventoryDir = inventoryDir;
    }

    @Nullable
    public IInventoryVersion getCurrentVersion() {
        return Inventory.open(inventoryDir).getCurrentVersion();
    }
}
