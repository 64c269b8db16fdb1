// Stand-in for the distribution model: a component of a product as the distribution describes it.
package com._1c.installer.model.distro.product;

import com._1c.chassis.gears.bytesize.ByteSize;
import com._1c.installer.model.distro.component.ComponentChassisApp;
import com._1c.installer.model.distro.component.DistroInclusionType;
import com._1c.installer.model.distro.component.PackageType;
import com._1c.installer.model.distro.file.FileInfo;
import com._1c.installer.model.distro.macos.MacosApplicationInfo;
import com._1c.installer.model.distro.shortcut.ShortcutInfo;
import com._1c.installer.model.distro.urischeme.UriSchemeInfo;
import com._1c.packaging.model.shared.ComponentKey;

import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

public final class DistroComponentInfo {

    private final ComponentKey componentKey;
    private final String displayName;
    private final ByteSize size;
    private final PackageType packageType;
    private final DistroInclusionType inclusionType;
    private final boolean required;
    private final Set<String> dependencies;
    private final List<FileInfo> files;
    private final List<ShortcutInfo> shortcuts;
    private final List<UriSchemeInfo> uriSchemes;
    private final List<MacosApplicationInfo> macosApplications;
    private final List<String> ringModules;
    private final List<String> paths;
    private final ComponentChassisApp chassisApp;

    /**
     * @param dependencies ids of the components of the same product this one needs
     * @param ringModules  names of the ring modules the component brings
     * @param paths        folders to export to PATH, relative to the component folder
     */
    public DistroComponentInfo(ComponentKey componentKey, String displayName, ByteSize size, PackageType packageType,
                               DistroInclusionType inclusionType, boolean required, Set<String> dependencies,
                               List<FileInfo> files, List<ShortcutInfo> shortcuts, List<UriSchemeInfo> uriSchemes,
                               List<MacosApplicationInfo> macosApplications, List<String> ringModules,
                               List<String> paths, @Nullable ComponentChassisApp chassisApp) {
        this.componentKey = componentKey;
        this.displayName = displayName;
        this.size = size;
        this.packageType = packageType;
        this.inclusionType = inclusionType;
        this.required = required;
        this.dependencies = Set.copyOf(dependencies);
        this.files = List.copyOf(files);
        this.shortcuts = List.copyOf(shortcuts);
        this.uriSchemes = List.copyOf(uriSchemes);
        this.macosApplications = List.copyOf(macosApplications);
        this.ringModules = List.copyOf(ringModules);
        this.paths = List.copyOf(paths);
        this.chassisApp = chassisApp;
    }

    public ComponentKey getComponentKey() {
        return componentKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ByteSize getSize() {
        return size;
    }

    public PackageType getPackageType() {
        return packageType;
    }

    public DistroInclusionType getInclusionType() {
        return inclusionType;
    }

    public boolean isRequired() {
        return required;
    }

    public Set<String> getDependencies() {
        return dependencies;
    }

    public List<FileInfo> getFiles() {
        return files;
    }

    public List<ShortcutInfo> getShortcuts() {
        return shortcuts;
    }

    public List<UriSchemeInfo> getUriSchemes() {
        return uriSchemes;
    }

    public List<MacosApplicationInfo> getMacosApplications() {
        return macosApplications;
    }

    public List<String> getRingModules() {
        return ringModules;
    }

    public List<String> getPaths() {
        return paths;
    }

    @Nullable
    public ComponentChassisApp getChassisApp() {
        return chassisApp;
    }
}
