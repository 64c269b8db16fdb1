// Stand-in for the packaging inventory library: an inventory with a current and an editing version.
package com._1c.packaging.inventory;

import javax.annotation.Nullable;

public interface IInventory {

    @Nullable
    IInventoryVersion getCurrentVersion();

    @Nullable
    IMutableInventoryVersion getEditingVersion();
}
