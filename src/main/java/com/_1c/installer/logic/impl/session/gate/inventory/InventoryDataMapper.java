/*
 * Converts distribution model objects into inventory records. Products, components and the
 * installer component each become an installed entry whose content lists files, shortcuts, URI
 * scheme protocols, macOS application paths and extra paths. The three public builders share
 * toContent and differ in what they pass: a product has no extra paths, while a component also
 * carries services from its chassis app, ring modules and its inclusion type. All methods are
 * static and the class cannot be instantiated.
 */
package com._1c.installer.logic.impl.session.gate.inventory;

import com._1c.installer.logic.impl.session.install.plan.steps.arc.JarExtractor;
import com._1c.installer.model.distro.component.DistroInclusionType;
import com._1c.installer.model.distro.distro.InstallerComponent;
import com._1c.installer.model.distro.file.FileInfo;
import com._1c.installer.model.distro.macos.MacosApplicationInfo;
import com._1c.installer.model.distro.product.DistroComponentInfo;
import com._1c.installer.model.distro.product.DistroProductInfo;
import com._1c.installer.model.distro.shortcut.ShortcutInfo;
import com._1c.installer.model.distro.urischeme.UriSchemeInfo;
import com._1c.packaging.inventory.FileMeta;
import com._1c.packaging.inventory.InclusionType;
import com._1c.packaging.inventory.InstalledComponent;
import com._1c.packaging.inventory.InstalledContent;
import com._1c.packaging.inventory.InstalledInstallerComponent;
import com._1c.packaging.inventory.InstalledProduct;
import com._1c.packaging.inventory.InstalledShortcut;
import com._1c.packaging.inventory.RingModuleInfo;
import com._1c.packaging.inventory.ServiceInfo;
import com._1c.packaging.model.shared.DistroKey;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Turns what a distribution describes into what the inventory records.
 */
public final class InventoryDataMapper {

    private InventoryDataMapper() {
    }

    /**
     * Maps by constant name, so each distribution inclusion type needs an inventory constant of
     * the same name, or valueOf throws IllegalArgumentException.
     */
    public static InclusionType convertInclusionType(DistroInclusionType inclusionType) {
        return InclusionType.valueOf(inclusionType.name());
    }

    /**
     * @param productDir the folder of the product's own files
     */
    public static InstalledProduct toInstalledProduct(DistroKey distroKey, DistroProductInfo product, Path productDir) {
        // Products get an empty path list; their macOS applications are resolved against
        // productDir.
        return new InstalledProduct(distroKey, product.getKey(), product.getDisplayName(),
                toContent(product.getFiles(), product.getShortcuts(), product.getUriSchemes(),
                        product.getMacosApplications(), List.of(), productDir));
    }

    public static InstalledComponent toInstalledComponent(ProductKey productKey, DistroComponentInfo component,
                                                          Path componentDir) {
        // A component without a chassis app records no services; otherwise each service is kept by
        // its name only.
        List<ServiceInfo> services = component.getChassisApp() == null ? List.of()
                : component.getChassisApp().getServices().stream().map(s -> new ServiceInfo(s.getName()))
                        .collect(Collectors.toList());
        // Dependencies and the required flag are copied as given; ring modules are wrapped one per
        // entry through the RingModuleInfo constructor.
        return new InstalledComponent(productKey, component.getComponentKey(), component.getDisplayName(),
                component.isRequired(), component.getDependencies(),
                convertInclusionType(component.getInclusionType()), services,
                component.getRingModules().stream().map(RingModuleInfo::new).collect(Collectors.toList()),
                toContent(component.getFiles(), component.getShortcuts(), component.getUriSchemes(),
                        component.getMacosApplications(), component.getPaths(), componentDir));
    }

    public static InstalledInstallerComponent toInstalledInstallerComponent(InstallerComponent installer,
                                                                            Path componentDir) {
        return new InstalledInstallerComponent(installer.getComponentKey(),
                toContent(installer.getFiles(), installer.getShortcuts(), installer.getUriSchemes(),
                        installer.getMacosApplications(), installer.getPaths(), componentDir));
    }

    /**
     * Files are recorded by their path in the owner's folder, macOS bundles by their absolute path.
     */
    private static InstalledContent toContent(List<FileInfo> files, List<ShortcutInfo> shortcuts,
                                              List<UriSchemeInfo> uriSchemes, List<MacosApplicationInfo> macosApps,
                                              List<String> paths, Path ownerDir) {
        // File paths pass through JarExtractor.dataPath. Shortcuts keep their known folder and
        // unresolved path, the same pair ShortcutService.delete takes. URI schemes keep only their
        // protocol. macOS paths become the string of ownerDir.resolve: for example, ownerDir
        // /opt/p with path App.app gives /opt/p/App.app.
        return new InstalledContent(
                files.stream().map(f -> new FileMeta(JarExtractor.dataPath(f.getPath()), f.getSha1(), f.isModifiable()))
                        .collect(Collectors.toList()),
                shortcuts.stream().map(s -> new InstalledShortcut(s.getKnownFolder(), s.getPath()))
                        .collect(Collectors.toList()),
                uriSchemes.stream().map(UriSchemeInfo::getProtocol).collect(Collectors.toList()),
                macosApps.stream().map(a -> ownerDir.resolve(a.getPath()).toString()).collect(Collectors.toList()),
                paths);
    }
}
