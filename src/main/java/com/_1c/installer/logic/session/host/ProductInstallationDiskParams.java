/*
 * Names one product and the set of its components whose installation the disk-space estimate
 * should count. A Builder gathers the key and the set, and build copies the set into an immutable
 * one.
 */
package com._1c.installer.logic.session.host;

import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * A product and the components of it whose installation takes disk space.
 */
@Immutable
public final class ProductInstallationDiskParams {

    private final ProductKey key;
    private final Set<ComponentKey> selectedComponents;

    private ProductInstallationDiskParams(ProductKey key, Set<ComponentKey> selectedComponents) {
        this.key = key;
        // Set.copyOf keeps one copy of each component and throws NullPointerException on a null
        // set or a null element, so passing null to setSelectedComponents makes build fail.
        this.selectedComponents = Set.copyOf(selectedComponents);
    }

    public static Builder builder() {
        return new Builder();
    }

    public ProductKey getKey() {
        return key;
    }

    public Set<ComponentKey> getSelectedComponents() {
        return selectedComponents;
    }

    /**
     * Builds the parameters.
     */
    public static final class Builder {
        private ProductKey key;
        /**
         * Defaults to an empty set, so build works when no components were set.
         */
        private Set<ComponentKey> selectedComponents = Set.of();

        public Builder setKey(ProductKey key) {
            this.key = key;
            return this;
        }

        public Builder setSelectedComponents(Set<ComponentKey> selectedComponents) {
            this.selectedComponents = selectedComponents;
            return this;
        }

        public ProductInstallationDiskParams build() {
            return new ProductInstallationDiskParams(key, selectedComponents);
        }
    }
}
