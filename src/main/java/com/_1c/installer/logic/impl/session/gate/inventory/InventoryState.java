package com._1c.installer.logic.impl.session.gate.inventory;

import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.packaging.inventory.IInventoryDefaults;
import com._1c.packaging.inventory.IInventoryMeta;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.model.shared.Architecture;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Arrays;

import javax.inject.Inject;

/**
 * Where the products of this machine live: the products home of the current inventory version, or the default one
 * while the inventory records nothing.
 */
public class InventoryState {

    private final CentralInventory centralInventory;
    private final IInventoryDefaults inventoryDefaults;

    @Inject
    InventoryState(CentralInventory centralInventory, IInventoryDefaults inventoryDefaults) {
        this.centralInventory = centralInventory;
        this.inventoryDefaults = inventoryDefaults;
    }

    /**
     * @return true when there is no current inventory version or it records no product and no installer component,
     *         so that an installation may choose the products home
     */
    public boolean canChangeProductsHome() {
        synchronized (centralInventory) {
            IInventoryVersion current = centralInventory.getCurrentVersion();
            if (current == null) {
                return true;
            }
            IInventoryMeta meta = current.getMetadataUninterruptibly();
            return meta.productsStream().findAny().isEmpty()
                    && Arrays.stream(Architecture.values()).allMatch(a -> meta.getInstallerComponent(a).isEmpty());
        }
    }

    /**
     * @return the products home of the current inventory version, or the default one when there is none
     */
    public Path getProductsHome() {
        synchronized (centralInventory) {
            IInventoryVersion current = centralInventory.getCurrentVersion();
            Path productsHome = current != null ? current.getMetadataUninterruptibly().getProductsHome() : null;
            return productsHome != null ? productsHome : inventoryDefaults.getDefaultProductsHome();
        }
    }

    /**
     * @return the products home the request chose while it may be changed, else the one of the inventory
     */
    public Path determineProductsHome(InstallationActionRequest request) {
        Preconditions.checkArgument(request != null, "request must not be null");
        synchronized (centralInventory) {
            return canChangeProductsHome() ? request.getProductsHome().orElse(getProductsHome()) : getProductsHome();
        }
    }
}
