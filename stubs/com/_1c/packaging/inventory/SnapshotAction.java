// Stand-in for the packaging inventory library: receives each recorded file, by its path relative to the owner's folder.
package com._1c.packaging.inventory;

@FunctionalInterface
public interface SnapshotAction {

    void accept(String pathName, FileMeta meta);
}
