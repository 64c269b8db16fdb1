// Stand-in for the packaging inventory library: one stored version of the inventory metadata.
package com._1c.packaging.inventory;

public interface IInventoryVersion {

    IInventoryMeta getMetadata() throws InterruptedException;

    IInventoryMeta getMetadata(String language) throws InterruptedException;

    IInventoryMeta getMetadataUninterruptibly();

    IInventoryMeta getMetadataUninterruptibly(String language);

    void loadComponentSnapshotsUninterruptibly();

    void loadComponentAttributesUninterruptibly();

    void loadProductSnapshotsUninterruptibly();
}
