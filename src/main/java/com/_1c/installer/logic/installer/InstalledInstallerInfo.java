/*
 * Immutable value holding an installed installer's component path, version and architecture,
 * compared and hashed by all three fields.
 */
package com._1c.installer.logic.installer;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.packaging.model.shared.Architecture;

import java.nio.file.Path;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public final class InstalledInstallerInfo {
    
    private final Path installerComponentPath;
    private final SemanticVersion installedInstallerVersion;
    private final Architecture installedInstallerArch;
    
    public InstalledInstallerInfo(Path installerComponentPath, SemanticVersion installedInstallerVersion, Architecture arch) {
        this.installerComponentPath = installerComponentPath;
        this.installedInstallerVersion = installedInstallerVersion;
        this.installedInstallerArch = arch;
    }
    
    @Nonnull
    public Path getInstallerComponentPath() {
        return installerComponentPath;
    }
    
    @Nonnull
    public SemanticVersion getInstalledInstallerVersion() {
        return installedInstallerVersion;
    }
    
    @Nonnull
    public Architecture getInstalledInstallerArch() {
        return installedInstallerArch;
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass() rather than instanceof means only exact InstalledInstallerInfo instances can
        // compare equal.
        if (o == null || getClass() != o.getClass())
            return false;
        
        InstalledInstallerInfo that = (InstalledInstallerInfo) o;
        // Objects.equals tolerates null fields and uses the same three fields as Objects.hash in
        // hashCode, so equal objects hash alike.
        return Objects.equals(installerComponentPath, that.installerComponentPath)
            && Objects.equals(installedInstallerVersion, that.installedInstallerVersion)
            && Objects.equals(installedInstallerArch, that.installedInstallerArch);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(installerComponentPath, installedInstallerVersion, installedInstallerArch);
    }
    
    @Override
    public String toString() {
        return "InstalledInstallerInfo{"
            + "installerComponentPath=" + installerComponentPath
            + ", installedInstallerVersion=" + installedInstallerVersion
            + ", installedInstallerArch=" + installedInstallerArch
            + '}';
    }
    
}
