// Stand-in for the packaging inventory library: the version being edited before a commit.
package com._1c.packaging.inventory;

public interface IMutableInventoryVersion extends IInventoryVersion {

    IMutableInventoryMeta getMutableMetadata();
}
