// Stand-in for the distribution model: a product as the distribution describes it, with its components.
package com._1c.installer.model.distro.product;

import com._1c.chassis.gears.bytesize.ByteSize;
import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.installer.model.distro.file.FileInfo;
import com._1c.installer.model.distro.macos.MacosApplicationInfo;
import com._1c.installer.model.distro.shortcut.ShortcutInfo;
import com._1c.installer.model.distro.urischeme.UriSchemeInfo;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.math.BigInteger;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public final class DistroProductInfo {

    private final ProductKey key;
    private final String displayName;
    private final SemanticVersion installerVersion;
    private final List<FileInfo> files;
    private final ByteSize ownSize;
    private final MinimalHardwareRequirements hardwareRequirements;
    private final List<DistroComponentInfo> components;
    private final List<ShortcutInfo> shortcuts;
    private final List<UriSchemeInfo> uriSchemes;
    private final List<MacosApplicationInfo> macosApplications;

    /**
     * @param installerVersion the least installer version that can install the product
     * @param files            the product's own files, outside its components
     */
    public DistroProductInfo(ProductKey key, String displayName, SemanticVersion installerVersion, List<FileInfo> files,
                             ByteSize ownSize, MinimalHardwareRequirements hardwareRequirements,
                             List<DistroComponentInfo> components, List<ShortcutInfo> shortcuts,
                             List<UriSchemeInfo> uriSchemes, List<MacosApplicationInfo> macosApplications) {
        this.key = key;
        this.displayName = displayName;
        this.installerVersion = installerVersion;
        this.files = List.copyOf(files);
        this.ownSize = ownSize;
        this.hardwareRequirements = hardwareRequirements;
        this.components = List.copyOf(components);
        this.shortcuts = List.copyOf(shortcuts);
        this.uriSchemes = List.copyOf(uriSchemes);
        this.macosApplications = List.copyOf(macosApplications);
    }

    public ProductKey getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public SemanticVersion getInstallerVersion() {
        return installerVersion;
    }

    public List<FileInfo> getFiles() {
        return files;
    }

    public boolean hasFiles() {
        return !files.isEmpty();
    }

    public ByteSize getOwnSize() {
        return ownSize;
    }

    public MinimalHardwareRequirements getHardwareRequirements() {
        return hardwareRequirements;
    }

    public List<DistroComponentInfo> getComponents() {
        return components;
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
     * @throws IllegalArgumentException when the product has no such component
     */
    public DistroComponentInfo getComponent(ComponentKey componentKey) {
        return components.stream().filter(c -> c.getComponentKey().equals(componentKey)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No component " + componentKey + " in " + key));
    }

    public Set<ComponentKey> findAbsentComponents(Set<ComponentKey> keys) {
        Set<ComponentKey> present = components.stream().map(DistroComponentInfo::getComponentKey)
                .collect(Collectors.toSet());
        return keys.stream().filter(k -> !present.contains(k)).collect(Collectors.toSet());
    }

    /**
     * An installer can install the product when it is at least the product's installer version and runs on the
     * product's architecture.
     */
    public boolean canBeInstalled(SemanticVersion installerVersion, Architecture installerArch) {
        boolean archFits = key.getArchitecture() == Architecture.ANYARCH || installerArch == Architecture.ANYARCH
                || key.getArchitecture() == installerArch;
        return archFits && installerVersion.compareTo(this.installerVersion) >= 0;
    }

    /**
     * The product's own size plus the sizes of the given components.
     */
    public ByteSize getRequiredDiskSpace(Set<ComponentKey> componentKeys) {
        BigInteger bytes = ownSize.toBytes();
        for (DistroComponentInfo component : components) {
            if (componentKeys.contains(component.getComponentKey())) {
                bytes = bytes.add(component.getSize().toBytes());
            }
        }
        return ByteSize.from(bytes, com._1c.chassis.gears.bytesize.ByteSizeUnit.B);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DistroProductInfo && key.equals(((DistroProductInfo) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
