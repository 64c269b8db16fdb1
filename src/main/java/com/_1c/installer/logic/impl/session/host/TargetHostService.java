/*
 * Looks up installed products and components in the current inventory version and wraps their
 * names, in the installer locale's language, into the small info objects the steps use. Each
 * lookup holds the central inventory's lock, the same monitor its own synchronized methods use, so
 * the current version and its metadata are read with no commit in between. An absent inventory
 * version or entry yields an empty Optional rather than an error.
 */
package com._1c.installer.logic.impl.session.host;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.packaging.inventory.IInventoryMeta;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.util.Locale;
import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The products and components installed on the target host, as the current inventory version records them, named
 * in the installer's language.
 */
public class TargetHostService {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    /**
     * Only its language code is used, for example "ru" for a Russian locale.
     */
    private final Locale locale;

    @Inject
    TargetHostService(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                      @Named("InstallerLocale") Locale locale) {
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.locale = locale;
    }

    /**
     * @return the installed product; empty when it or the current inventory version is absent
     */
    public Optional<InstalledProductInfo> getInstalledProduct(ProductKey productKey) {
        Preconditions.checkArgument(productKey != null, "productKey must not be null");
        synchronized (centralInventory) {
            // The product lookup goes through the inventory operations, and the name is taken for
            // the locale's language.
            return Optional.ofNullable(centralInventory.getCurrentVersion())
                    .flatMap(current -> inventoryOperations.findProduct(current, productKey))
                    .map(p -> new InstalledProductInfo(p.getName(locale.getLanguage())));
        }
    }

    /**
     * @return the installed component of the product; empty when it or the current inventory version is absent
     */
    public Optional<InstalledComponentInfo> getInstalledComponent(ProductKey productKey, ComponentKey componentKey) {
        Preconditions.checkArgument(productKey != null, "productKey must not be null");
        Preconditions.checkArgument(componentKey != null, "componentKey must not be null");
        synchronized (centralInventory) {
            // The product key must match too, so a component key is looked up only within its
            // product; findAny returns any one match.
            return currentMeta().flatMap(meta -> meta.componentsStream()
                    .filter(c -> c.getKey().equals(componentKey) && c.getProductKey().equals(productKey))
                    .findAny()
                    .map(c -> new InstalledComponentInfo(c.getName(locale.getLanguage()))));
        }
    }

    private Optional<IInventoryMeta> currentMeta() {
        IInventoryVersion current = centralInventory.getCurrentVersion();
        // Metadata is read for the locale's language and without interruption.
        return current == null ? Optional.empty()
                : Optional.of(current.getMetadataUninterruptibly(locale.getLanguage()));
    }
}
