// Stand-in for the installer's ring support: the registry of modules of the "ring" command-line tool.
package com._1c.installer.ring.support;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.packaging.model.shared.Architecture;

import java.nio.file.Path;

public interface IRingCommandRegistry {

    void registerModule(String name, Architecture architecture, SemanticVersion version, Path location);

    /**
     * @return true when the module was registered
     */
    boolean unregisterModule(String name, Architecture architecture, SemanticVersion version);

    boolean isModuleRegistered(String name, Architecture architecture, SemanticVersion version);
}
