// Stand-in for the packaging inventory library: where the inventory lives and the default products home.
package com._1c.packaging.inventory;

import java.nio.file.Path;

public interface IInventoryDefaults {

    Path getInventoryDir();

    Path getDefaultProductsHome();
}
