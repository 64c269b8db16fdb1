// Stand-in for the packaging inventory library: the recorded installer component.
package com._1c.packaging.inventory;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;

import java.nio.file.Path;
import java.util.List;

public interface IInstallerComponent extends IInstalledFilesContainer, IInstalledShortcutsContainer,
        IInstalledUriSchemesContainer, IInstalledMacosApplicationsContainer {

    ComponentKey getKey();

    SemanticVersion getVersion();

    Architecture getArch();

    /**
     * Directories exported to PATH, relative to the component folder.
     */
    List<Path> getPaths();
}
