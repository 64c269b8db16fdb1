// Stand-in for the packaging inventory library: an entity whose macOS application bundles are recorded.
package com._1c.packaging.inventory;

public interface IInstalledMacosApplicationsContainer {

    void forEachMacosApplication(IInstalledMacosApplicationsVisitor visitor);
}
