/*
 * Names an installed product and the components to remove from it. The key is required, and the
 * component set is copied into an immutable set.
 */
package com._1c.installer.logic.session.install;

import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * An installed product to uninstall, wholly when every installed component is selected.
 */
@Immutable
public class ProductUninstallationParams {

    private final ProductKey key;
    private final Set<ComponentKey> selectedComponents;

    public ProductUninstallationParams(ProductKey key, Set<ComponentKey> selectedComponents) {
        Preconditions.checkArgument(key != null, "key must not be null");
        this.key = key;
        // Set.copyOf throws NullPointerException on a null set or element and keeps one copy of
        // each component.
        this.selectedComponents = Set.copyOf(selectedComponents);
    }

    public ProductKey getKey() {
        return key;
    }

    public Architecture getArchitecture() {
        // Read from the key, as in ProductInstallationParams.getArchitecture.
        return key.getArchitecture();
    }

    public Set<ComponentKey> getSelectedComponents() {
        return selectedComponents;
    }

    @Override
    public String toString() {
        return "ProductUninstallationParams{" + key + ", " + selectedComponents + '}';
    }
}
