// Stand-in for the packaging inventory library: a recorded component of a product.
package com._1c.packaging.inventory;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A component as the inventory records it: its key, product, attributes and installed content.
 */
public final class InstalledComponent extends InstalledEntity implements IComponent {

    private static final long serialVersionUID = 1L;

    private final ProductKey productKey;
    private final ComponentKey key;
    private final String displayName;
    private final boolean required;
    private final Set<String> dependencies;
    private final InclusionType inclusionType;
    private final List<ServiceInfo> services;
    private final List<RingModuleInfo> ringModules;

    /**
     * @param dependencies the ids of the components of the same product this one needs
     */
    public InstalledComponent(ProductKey productKey, ComponentKey key, String displayName, boolean required,
                              Set<String> dependencies, InclusionType inclusionType, List<ServiceInfo> services,
                              List<RingModuleInfo> ringModules, InstalledContent content) {
        super(content);
        Preconditions.checkArgument(productKey != null, "productKey must not be null");
        Preconditions.checkArgument(key != null, "key must not be null");
        Preconditions.checkArgument(inclusionType != null, "inclusionType must not be null");
        this.productKey = productKey;
        this.key = key;
        this.displayName = displayName;
        this.required = required;
        this.dependencies = Set.copyOf(dependencies);
        this.inclusionType = inclusionType;
        this.services = List.copyOf(services);
        this.ringModules = List.copyOf(ringModules);
    }

    @Override
    public ComponentKey getKey() {
        return key;
    }

    @Override
    public ProductKey getProductKey() {
        return productKey;
    }

    /**
     * The display name; names are recorded in one language only.
     */
    @Override
    public String getName(String language) {
        return displayName;
    }

    @Override
    public String getId() {
        return key.getId();
    }

    @Override
    public SemanticVersion getVersion() {
        return key.getVersion();
    }

    @Override
    public Architecture getArch() {
        return key.getArchitecture();
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean dependsOn(ComponentKey componentKey) {
        return dependencies.contains(componentKey.getId());
    }

    @Override
    public InclusionType getInclusionType() {
        return inclusionType;
    }

    @Override
    public List<ServiceInfo> getServices() {
        return services;
    }

    @Override
    public Collection<RingModuleInfo> getRingModules() {
        return ringModules;
    }

    @Override
    public List<Path> getPaths() {
        return paths();
    }
}
