// Stand-in for the packaging inventory library: a recorded component of a product.
package com._1c.packaging.inventory;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

public interface IComponent extends IInstalledFilesContainer, IInstalledShortcutsContainer,
        IInstalledUriSchemesContainer, IInstalledMacosApplicationsContainer {

    ComponentKey getKey();

    ProductKey getProductKey();

    String getName(String language);

    String getId();

    SemanticVersion getVersion();

    Architecture getArch();

    boolean isRequired();

    boolean dependsOn(ComponentKey key);

    InclusionType getInclusionType();

    List<ServiceInfo> getServices();

    Collection<RingModuleInfo> getRingModules();

    /**
     * Directories exported to PATH, relative to the component folder.
     */
    List<Path> getPaths();
}
