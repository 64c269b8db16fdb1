// Stand-in for the packaging inventory library: an entity whose installed files are recorded.
package com._1c.packaging.inventory;

public interface IInstalledFilesContainer {

    void snapshotActionUninterruptibly(SnapshotAction action);
}
