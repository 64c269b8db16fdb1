/*
 * Describes a change to an installed product: components to add, components to remove, and
 * optional deployment choices for it. Both sets are copied into immutable sets and may be empty.
 * hasComponentsToInstall is what InstallationActionRequest uses to decide whether the product
 * takes anything from the distribution.
 */
package com._1c.installer.logic.session.install;

import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * An installed product to which components are added and from which components are removed.
 */
@Immutable
public class ProductModificationParams {

    private final ProductKey key;
    private final Set<ComponentKey> componentsToInstall;
    private final Set<ComponentKey> componentsToUninstall;
    private final UserConfiguredDeploymentParameters deploymentParameters;

    public ProductModificationParams(ProductKey key, Set<ComponentKey> componentsToInstall,
                                     Set<ComponentKey> componentsToUninstall,
                                     @Nullable UserConfiguredDeploymentParameters deploymentParameters) {
        // A null key throws IllegalArgumentException. Each set goes through Set.copyOf, so a null
        // set or element throws NullPointerException.
        Preconditions.checkArgument(key != null, "key must not be null");
        this.key = key;
        this.componentsToInstall = Set.copyOf(componentsToInstall);
        this.componentsToUninstall = Set.copyOf(componentsToUninstall);
        this.deploymentParameters = deploymentParameters;
    }

    public ProductKey getKey() {
        return key;
    }

    public Set<ComponentKey> getComponentsToInstall() {
        return componentsToInstall;
    }

    public Set<ComponentKey> getComponentsToUninstall() {
        return componentsToUninstall;
    }

    public boolean hasComponentsToInstall() {
        // A modification that only removes components returns false and is left out of
        // getProductsWithComponentsToBeInstalled.
        return !componentsToInstall.isEmpty();
    }

    @Nullable
    public UserConfiguredDeploymentParameters getDeploymentParameters() {
        return deploymentParameters;
    }

    public boolean isServiceCreationDisabled() {
        // False when deploymentParameters is null.
        return deploymentParameters != null && deploymentParameters.isServiceCreationDisabled();
    }

    @Override
    public String toString() {
        // Marks added components with + and removed ones with -, for example key, +[x], -[].
        return "ProductModificationParams{" + key + ", +" + componentsToInstall + ", -" + componentsToUninstall + '}';
    }
}
