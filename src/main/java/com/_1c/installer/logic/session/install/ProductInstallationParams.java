/*
 * Describes one product to install: its key, the chosen components, and optionally the OS user for
 * its services and the user's deployment choices. The constructor validates the key and copies the
 * component set; the other getters return what was passed in.
 */
package com._1c.installer.logic.session.install;

import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A product to install with the chosen components.
 */
@Immutable
public class ProductInstallationParams {

    private final ProductKey key;
    private final Set<ComponentKey> selectedComponents;
    private final IUserParameters userParameters;
    private final UserConfiguredDeploymentParameters deploymentParameters;

    public ProductInstallationParams(ProductKey key, Set<ComponentKey> selectedComponents,
                                     @Nullable IUserParameters userParameters,
                                     @Nullable UserConfiguredDeploymentParameters deploymentParameters) {
        // A null key throws IllegalArgumentException. selectedComponents then goes through
        // Set.copyOf, which throws NullPointerException on a null set or element.
        Preconditions.checkArgument(key != null, "key must not be null");
        this.key = key;
        this.selectedComponents = Set.copyOf(selectedComponents);
        this.userParameters = userParameters;
        this.deploymentParameters = deploymentParameters;
    }

    public ProductKey getKey() {
        return key;
    }

    public Architecture getArchitecture() {
        // Taken from the key, so it matches the product's own architecture.
        return key.getArchitecture();
    }

    public Set<ComponentKey> getSelectedComponents() {
        return selectedComponents;
    }

    @Nullable
    public IUserParameters getUserParameters() {
        return userParameters;
    }

    @Nullable
    public UserConfiguredDeploymentParameters getDeploymentParameters() {
        return deploymentParameters;
    }

    public boolean isServiceCreationDisabled() {
        // False when no deployment parameters were given, so only an explicit user choice disables
        // service creation.
        return deploymentParameters != null && deploymentParameters.isServiceCreationDisabled();
    }

    @Override
    public String toString() {
        // Shows only key and components; user parameters, password included, are left out.
        return "ProductInstallationParams{" + key + ", " + selectedComponents + '}';
    }
}
