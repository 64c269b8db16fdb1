// Stand-in for the packaging inventory library: a recorded product with its recorded components.
package com._1c.packaging.inventory;

import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.DistroKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * A product as the inventory records it. Its components are added and removed by the inventory store only.
 */
public final class InstalledProduct extends InstalledEntity implements IProduct {

    private static final long serialVersionUID = 1L;

    private final DistroKey distroKey;
    private final ProductKey key;
    private final String displayName;
    private final ArrayList<InstalledComponent> components = new ArrayList<>();

    public InstalledProduct(DistroKey distroKey, ProductKey key, String displayName, InstalledContent content) {
        super(content);
        Preconditions.checkArgument(distroKey != null, "distroKey must not be null");
        Preconditions.checkArgument(key != null, "key must not be null");
        this.distroKey = distroKey;
        this.key = key;
        this.displayName = displayName;
    }

    public DistroKey getDistroKey() {
        return distroKey;
    }

    @Override
    public ProductKey getKey() {
        return key;
    }

    /**
     * The display name; names are recorded in one language only.
     */
    @Override
    public String getName(String language) {
        return displayName;
    }

    @Override
    public Collection<IComponent> getComponents() {
        return List.copyOf(components);
    }

    @Override
    public Optional<IComponent> findComponent(ComponentKey componentKey) {
        return components.stream().filter(c -> c.getKey().equals(componentKey)).findFirst().map(c -> c);
    }

    /**
     * A copy of this product holding the given components.
     */
    InstalledProduct withComponents(List<InstalledComponent> newComponents) {
        InstalledProduct copy = new InstalledProduct(distroKey, key, displayName, content);
        copy.components.addAll(newComponents);
        return copy;
    }

    List<InstalledComponent> components() {
        return components;
    }

    /**
     * Adds the component, replacing the one of the same key in its place.
     */
    void putComponent(InstalledComponent component) {
        for (int i = 0; i < components.size(); i++) {
            if (components.get(i).getKey().equals(component.getKey())) {
                components.set(i, component);
                return;
            }
        }
        components.add(component);
    }

    boolean removeComponent(ComponentKey componentKey) {
        return components.removeIf(c -> c.getKey().equals(componentKey));
    }
}
