// Stand-in for the packaging inventory library: visits recorded shortcuts.
package com._1c.packaging.inventory;

@FunctionalInterface
public interface IInstalledShortcutsVisitor {

    void visit(String knownFolderName, String relativePath);
}
