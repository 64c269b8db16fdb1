// Stand-in for the packaging inventory library: visits recorded macOS application bundles by their absolute path.
package com._1c.packaging.inventory;

@FunctionalInterface
public interface IInstalledMacosApplicationsVisitor {

    void visit(String path);
}
