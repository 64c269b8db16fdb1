// Stand-in for the packaging inventory library: an entity whose shortcuts are recorded.
package com._1c.packaging.inventory;

public interface IInstalledShortcutsContainer {

    boolean hasShortcuts();

    void forEachShortcut(IInstalledShortcutsVisitor visitor);
}
