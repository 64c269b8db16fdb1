// Stand-in for the distribution model: the installer's own component that a distribution carries.
package com._1c.installer.model.distro.distro;

import com._1c.installer.model.distro.component.PackageType;
import com._1c.installer.model.distro.file.FileInfo;
import com._1c.installer.model.distro.macos.MacosApplicationInfo;
import com._1c.installer.model.distro.shortcut.ShortcutInfo;
import com._1c.installer.model.distro.urischeme.UriSchemeInfo;
import com._1c.packaging.model.shared.ComponentKey;

import java.util.List;

public final class InstallerComponent {

    private final ComponentKey componentKey;
    private final PackageType packageType;
    private final List<FileInfo> files;
    private final List<ShortcutInfo> shortcuts;
    private final List<UriSchemeInfo> uriSchemes;
    private final List<MacosApplicationInfo> macosApplications;
    private final List<String> paths;

    public InstallerComponent(ComponentKey componentKey, PackageType packageType, List<FileInfo> files,
                              List<ShortcutInfo> shortcuts, List<UriSchemeInfo> uriSchemes,
                              List<MacosApplicationInfo> macosApplications, List<String> paths) {
        this.componentKey = componentKey;
        this.packageType = packageType;
        this.files = List.copyOf(files);
        this.shortcuts = List.copyOf(shortcuts);
        this.uriSchemes = List.copyOf(uriSchemes);
        this.macosApplications = List.copyOf(macosApplications);
        this.paths = List.copyOf(paths);
    }

    public ComponentKey getComponentKey() {
        return componentKey;
    }

    public PackageType getPackageType() {
        return packageType;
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

    /**
     * Folders to export to PATH, relative to the component folder.
     */
    public List<String> getPaths() {
        return paths;
    }
}
