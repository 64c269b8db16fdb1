// Stand-in for the packaging inventory library: the editing operations on an editing version's metadata.
package com._1c.packaging.inventory;

import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;

public interface IMutableInventoryMeta {

    IInventoryMeta view();

    void setProductsHome(Path productsHome);

    /**
     * Adds the product, or replaces the recorded one of the same key keeping its components.
     */
    void addProduct(InstalledProduct product);

    /**
     * Removes the product and its components; false when it is not recorded.
     */
    boolean removeProduct(ProductKey key);

    /**
     * Adds the component to its product, which must be recorded, replacing one of the same key.
     */
    void addComponent(InstalledComponent component);

    /**
     * Removes the component from whichever product holds it; false when it is not recorded.
     */
    boolean removeComponent(ComponentKey key);

    /**
     * Records the installer component, replacing the one of the same architecture.
     */
    void setInstallerComponent(InstalledInstallerComponent installer);

    boolean removeInstallerComponent(ComponentKey key);
}
