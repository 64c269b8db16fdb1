// Stand-in for the installer's information service: the running installer's version and architecture from settings.
package com._1c.installer.info;

import com._1c.chassis.gears.env.LocalEnvironment;
import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.packaging.model.shared.Architecture;

/**
 * The version is the system property {@value #VERSION_PROPERTY} (default "1.0.0"); the architecture is
 * {@value #ARCH_PROPERTY} (an {@link Architecture} name) or else the host's.
 */
public class LocalInstallerInfoService implements IInstallerInfoService {

    public static final String VERSION_PROPERTY = "installer.version";
    public static final String ARCH_PROPERTY = "installer.arch";

    @Override
    public SemanticVersion getVersion() {
        return SemanticVersion.parse(System.getProperty(VERSION_PROPERTY, "1.0.0"));
    }

    @Override
    public Architecture getArch() {
        String arch = System.getProperty(ARCH_PROPERTY);
        return arch == null || arch.isBlank() ? Architecture.fromGears(new LocalEnvironment().getOsArchitecture())
                : Architecture.fromName(arch.trim());
    }
}
