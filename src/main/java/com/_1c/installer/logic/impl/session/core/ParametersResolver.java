/*
 * Expands #{...} placeholders in strings with values taken from a product key, a component key and
 * optional user deployment parameters. Ids, versions and architectures come straight from the
 * keys. Names are looked up first in the distro, then in the central inventory's current version,
 * and fall back to the key id. Home directories are built from a products home path that is read
 * once from the inventory's editing version and cached. The context-based resolve and the three
 * context factories wrap the same expansion without deployment parameters. Each replacement is
 * literal, and any placeholder without a matching value stays in the result.
 */
package com._1c.installer.logic.impl.session.core;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.session.IParametersResolver;
import com._1c.installer.logic.session.install.UserConfiguredDeploymentParameters;
import com._1c.installer.model.distro.product.DistroComponentInfo;
import com._1c.installer.model.distro.product.DistroProductInfo;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IInventoryMeta;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.IMutableInventoryVersion;
import com._1c.packaging.inventory.IProduct;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * Resolves #{xxx}-like parameters.
 */
public final class ParametersResolver implements IParametersResolver {

    /**
     * Lock for guarded fields.
     */
    private final Object lock = new Object();

    @Inject
    private IDistroDataService distro;

    @Inject
    private CentralInventory inventory;

    /**
     * Its language selects the localized product and component names from the installed inventory
     * metadata.
     */
    @Inject
    @Named("InstallerLocale")
    private Locale locale;

    @Inject
    private CentralInventory centralInventory;

    /**
     * getProductsHome fills this on first use and never resets it. Being volatile lets that
     * method's final read happen outside lock.
     */
    @GuardedBy("lock")
    private volatile Path productsHome;

    @Override
    @Nullable
    public String resolve(final @Nullable ProductKey productKey, final @Nullable ComponentKey componentKey,
            final @Nullable String var, final @Nullable UserConfiguredDeploymentParameters userConfiguredDeploymentParameters) {
        // Null or empty input comes back unchanged, and a string with no #{ marker skips all
        // lookups.
        if (Strings.isNullOrEmpty(var)) {
            return var;
        }
        
        String ret = var;
        
        if (!var.contains("#{")) {
            return ret;
        }
        
        // Example: with product id foo, a version whose text is 1.0, and var
        // "#{product.id}-#{product.version}", ret becomes "foo-1.0".
        if (productKey != null) {
            ret = var.replace("#{product.id}", productKey.getId());
            ret = ret.replace("#{product.version}", productKey.getVersion().toString());
            ret = ret.replace("#{product.arch}", productKey.getArchitecture().getName());
            // Name and home are resolved only when their placeholder is present, because they need
            // distro or inventory lookups and home needs an editing inventory version.
            if (ret.contains("#{product.name}")) {
                ret = ret.replace("#{product.name}", getProductName(productKey));
            }
            if (ret.contains("#{product.home}")) {
                Path targetDir = InstalledFilesLayout.getProductDir(getProductsHome(), productKey);
                ret = ret.replace("#{product.home}", targetDir.toString());
            }
        }
        
        // Replacement starts from ret, so product and component placeholders combine in one pass.
        // With a null productKey, ret still equals var here.
        if (componentKey != null) {
            ret = ret.replace("#{component.id}", componentKey.getId());
            ret = ret.replace("#{component.version}", componentKey.getVersion().toString());
            ret = ret.replace("#{component.arch}", componentKey.getArchitecture().getName());
            // getComponentName rejects a null productKey unless the component is the installer
            // itself, so an installer context can still expand this placeholder.
            if (ret.contains("#{component.name}")) {
                ret = ret.replace("#{component.name}", getComponentName(productKey, componentKey));
            }
            if (ret.contains("#{component.home}")) {
                Path targetDir = InstalledFilesLayout.getComponentDir(getProductsHome(), componentKey);
                ret = ret.replace("#{component.home}", targetDir.toString());
            }
            // Host and port are replaced only when they are set for this component; otherwise
            // their placeholders stay in the result.
            if (userConfiguredDeploymentParameters != null) {
                String componentHost = userConfiguredDeploymentParameters.getComponentHostForLink(componentKey);
                if (componentHost != null) {
                    ret = ret.replace("#{component.deploymentParameters.host}", componentHost);
                }
                Integer componentPort = userConfiguredDeploymentParameters.getComponentPort(componentKey);
                if (componentPort != null) {
                    ret = ret.replace("#{component.deploymentParameters.port}", componentPort.toString());
                }
            }
        }

        return ret;
    }

    @Override
    @Nullable
    public String resolve(@Nonnull IResolutionContext resolutionContext, @Nullable String parameterizedString) {
        // Only contexts made by the factory methods below are accepted; any other implementation
        // fails the cast with ClassCastException.
        ResolutionContext inner = (ResolutionContext) resolutionContext;

        // No deployment parameters are passed, so host and port placeholders are never expanded on
        // this path.
        return resolve(inner.productKey, inner.componentKey, parameterizedString, null);
    }

    @Nonnull
    @Override
    public IResolutionContext productContext(ProductKey productKey) {
        return new ResolutionContext(productKey, null);
    }

    @Nonnull
    @Override
    public IResolutionContext componentContext(ProductKey productKey, ComponentKey componentKey) {
        return new ResolutionContext(productKey, componentKey);
    }

    @Nonnull
    @Override
    public IResolutionContext InstallerComponentContext(ComponentKey componentKey) {
        return new ResolutionContext(null, componentKey);
    }

    /**
     * Immutable pair of keys. Either key may be null, which leaves the matching group of
     * placeholders unexpanded.
     */
    private static final class ResolutionContext implements IResolutionContext {
        private final ProductKey productKey;
        private final ComponentKey componentKey;

        private ResolutionContext(@Nullable ProductKey productKey, @Nullable ComponentKey componentKey) {

            this.productKey = productKey;
            this.componentKey = componentKey;
        }

        @Nullable
        public ProductKey getProductKey() {
            return productKey;
        }

        @Nullable
        public ComponentKey getComponentKey() {
            return componentKey;
        }
    }

    @Nonnull
    private String getComponentName(@Nullable ProductKey productKey, ComponentKey componentKey) {
        // The installer component has a fixed name and needs no product lookup.
        if ("1c-enterprise-installer".equals(componentKey.getId())) {
            return "1c-enterprise-installer";
        }

        Preconditions.checkArgument(productKey != null, "cannot find component name with null productKey");

        String name = null;

        DistroComponentInfo distroComponentInfo = findDistroComponent(productKey, componentKey);
        if (distroComponentInfo != null) {
            name = distroComponentInfo.getDisplayName();
        }

        // Only a null distro name falls through to the inventory. An empty distro name skips the
        // inventory and ends as the component id below.
        if (name == null) {
            IComponent installedComponent = findInstalledComponent(productKey, componentKey);
            if (installedComponent != null) {
                name = installedComponent.getName(locale.getLanguage());
            }
        }

        if (Strings.isNullOrEmpty(name)) {
            name = componentKey.getId();
        }

        return name;
    }

    @Nonnull
    private String getProductName(ProductKey productKey) {
        String name = null;

        DistroProductInfo distroProductInfo = findDistroProduct(productKey);
        if (distroProductInfo != null) {
            name = distroProductInfo.getDisplayName();
        }

        if (name == null) {
            IProduct installedProduct = findInstalledProduct(productKey);
            if (installedProduct != null) {
                name = installedProduct.getName(locale.getLanguage());
            }
        }

        if (Strings.isNullOrEmpty(name)) {
            name = productKey.getId();
        }

        return name;
    }

    @Nullable
    private IComponent findInstalledComponent(ProductKey productKey, ComponentKey componentKey) {
        // Returns a component matching both keys in the current version's metadata, or null when
        // there is no current version.
        synchronized (centralInventory) {
            IInventoryVersion currentVersion = inventory.getCurrentVersion();
            if (currentVersion == null) {
                return null;
            }

            IInventoryMeta meta = currentVersion.getMetadataUninterruptibly(locale.getLanguage());

            return meta.componentsStream()
                       .filter(c -> c.getKey().equals(componentKey) && c.getProductKey().equals(productKey))
                       .findAny()
                       .orElse(null);
        }
    }

    @Nullable
    private DistroComponentInfo findDistroComponent(ProductKey productKey, ComponentKey componentKey) {
        DistroProductInfo product = findDistroProduct(productKey);
        // A component is looked up only when its product is in the distro.
        if (product != null) {
            Set<DistroComponentInfo> components = distro.findDistroComponentInfos(productKey, componentKey.getId(), componentKey
                    .getVersion()
                    .toString());
            if (!components.isEmpty()) {
                // When several distro entries match, the set's iteration order decides which one
                // is returned.
                return components.iterator().next();
            }
        }
        return null;
    }

    @Nullable
    private IProduct findInstalledProduct(ProductKey productKey) {
        // Same lookup as findInstalledComponent, but matching on the product key alone.
        synchronized (centralInventory) {
            IInventoryVersion currentVersion = inventory.getCurrentVersion();
            if (currentVersion == null) {
                return null;
            }
            IInventoryMeta meta = currentVersion.getMetadataUninterruptibly(locale.getLanguage());

            return meta.productsStream()
                       .filter(p -> p.getKey().equals(productKey))
                       .findAny()
                       .orElse(null);
        }
    }

    @Nullable
    private DistroProductInfo findDistroProduct(ProductKey productKey) {
        // Without a distro this returns null, so names fall back to the inventory.
        if (distro.isDistroExists()) {
            Set<DistroProductInfo> distroProductInfos = distro.findDistroProductInfos(productKey.getId(), productKey.getVersion()
                                                                                                                    .toString(), productKey
                    .getArchitecture()
                    .toString());
            if (!distroProductInfos.isEmpty()) {
                return distroProductInfos.iterator().next();
            }
        }

        return null;
    }

    @Nonnull
    private Path getProductsHome() {
        synchronized (lock) {
            // Computed on first use only, so later changes to the editing version's products home
            // are not seen. lock is taken before the inventory monitor.
            if (productsHome == null) {
                synchronized (centralInventory) {
                    IMutableInventoryVersion editingVersion = centralInventory.getEditingVersion();
                    // Throws IllegalStateException when no editing version is open, so the first
                    // #{product.home} or #{component.home} needs one.
                    Preconditions.checkState(editingVersion != null, "There is no editing inventory version");

                    productsHome = editingVersion.getMutableMetadata().view().getProductsHome();
                }
            }
        }
        return productsHome;
    }
}
