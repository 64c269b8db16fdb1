// Stand-in for the packaging inventory library: the inventory folder and default products home, from the settings
// installer.inventory.dir and installer.products.home (defaults under java.io.tmpdir/installer-logic).
package com._1c.packaging.inventory;

import java.nio.file.Path;
import java.nio.file.Paths;

public class InventoryDefaults implements IInventoryDefaults {

    @Override
    public Path getInventoryDir() {
        return setting("installer.inventory.dir", "inventory");
    }

    @Override
    public Path getDefaultProductsHome() {
        return setting("installer.products.home", "products");
    }

    private static Path setting(String property, String defaultFolder) {
        String value = System.getProperty(property);
        return value != null ? Paths.get(value)
                : Paths.get(System.getProperty("java.io.tmpdir"), "installer-logic", defaultFolder);
    }
}
