/*
 * Describes one whole installation run: which products to install, modify and uninstall, the
 * products home, directories the user agreed to delete, and flags that relax signature and
 * hardware checks or allow stopping services. A Builder collects these in lists, and the private
 * constructor copies them so later builder calls do not reach the built request.
 * getProductsWithComponentsToBeInstalled merges install and modification entries into the products
 * that take components from the distribution, and hasProductsToInstall tests that merge for
 * emptiness.
 */
package com._1c.installer.logic.session.install;

import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * What one installation is to do: products to install, modify and uninstall, and the user's confirmations.
 */
@Immutable
public class InstallationActionRequest {

    private final Set<ProductInstallationParams> productsToInstall;
    private final Set<ProductModificationParams> productsToModify;
    private final Set<ProductUninstallationParams> productsToUninstall;
    private final Path productsHome;
    private final List<Path> confirmedDirectoriesToDelete;
    private final boolean ignoreSignatureWarnings;
    private final boolean ignoreHardwareChecks;
    private final boolean tryStopServices;

    private InstallationActionRequest(Builder b) {
        // Copying into LinkedHashSet keeps the order in which entries were added and drops repeats
        // by equals. These params classes inherit equals from Object, so only the same instance
        // added twice collapses.
        this.productsToInstall = new LinkedHashSet<>(b.productsToInstall);
        this.productsToModify = new LinkedHashSet<>(b.productsToModify);
        this.productsToUninstall = new LinkedHashSet<>(b.productsToUninstall);
        this.productsHome = b.productsHome;
        // List.copyOf gives an unmodifiable list and throws NullPointerException if any confirmed
        // directory is null.
        this.confirmedDirectoriesToDelete = List.copyOf(b.confirmedDirectoriesToDelete);
        this.ignoreSignatureWarnings = b.ignoreSignatureWarnings;
        this.ignoreHardwareChecks = b.ignoreHardwareChecks;
        this.tryStopServices = b.tryStopServices;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<ProductInstallationParams> getProductsToInstall() {
        return productsToInstall;
    }

    public Set<ProductModificationParams> getProductsToModify() {
        return productsToModify;
    }

    public Set<ProductUninstallationParams> getProductsToUninstall() {
        return productsToUninstall;
    }

    /**
     * Products being installed and modified products that get components.
     */
    public Set<ProductKey> getProductsWithComponentsToBeInstalled() {
        // Install keys come first, then keys of modifications with at least one component to
        // install, each in insertion order; the LinkedHashSet keeps a key once if it appears in
        // both. For example, install A, modify B adding x, and modify C only removing y gives [A,
        // B].
        return Stream.concat(productsToInstall.stream().map(ProductInstallationParams::getKey),
                        productsToModify.stream().filter(ProductModificationParams::hasComponentsToInstall)
                                .map(ProductModificationParams::getKey))
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * True when anything is to be taken from the distribution.
     */
    public boolean hasProductsToInstall() {
        // False for a request made only of uninstalls and of modifications that only remove
        // components, even if a products home is set.
        return !getProductsWithComponentsToBeInstalled().isEmpty();
    }

    /**
     * The products home the user chose; it applies only while the inventory lets it change.
     */
    public Optional<Path> getProductsHome() {
        // Empty when setProductsHome was never called or was given null.
        return Optional.ofNullable(productsHome);
    }

    public Collection<Path> getConfirmedDirectoriesToDelete() {
        return confirmedDirectoriesToDelete;
    }

    public boolean isIgnoreSignatureWarnings() {
        return ignoreSignatureWarnings;
    }

    public boolean isIgnoreHardwareChecks() {
        return ignoreHardwareChecks;
    }

    public boolean isTryStopServices() {
        return tryStopServices;
    }

    @Override
    public String toString() {
        // Lists only the product entries; home, directories and flags are left out.
        return "InstallationActionRequest{install=" + productsToInstall + ", modify=" + productsToModify
                + ", uninstall=" + productsToUninstall + '}';
    }

    /**
     * Builds a request.
     */
    public static final class Builder {
        private final List<ProductInstallationParams> productsToInstall = new ArrayList<>();
        private final List<ProductModificationParams> productsToModify = new ArrayList<>();
        private final List<ProductUninstallationParams> productsToUninstall = new ArrayList<>();
        private final List<Path> confirmedDirectoriesToDelete = new ArrayList<>();
        private Path productsHome;
        private boolean ignoreSignatureWarnings;
        private boolean ignoreHardwareChecks;
        private boolean tryStopServices;

        /**
         * Private, so builder() is the only way to get one.
         */
        private Builder() {
        }

        public Builder install(ProductInstallationParams params) {
            productsToInstall.add(params);
            return this;
        }

        public Builder modify(ProductModificationParams params) {
            productsToModify.add(params);
            return this;
        }

        public Builder uninstall(ProductUninstallationParams params) {
            productsToUninstall.add(params);
            return this;
        }

        public Builder setProductsHome(@Nullable Path productsHome) {
            this.productsHome = productsHome;
            return this;
        }

        /**
         * A folder that holds files and that the user agreed to delete before the installation.
         */
        public Builder confirmDirectoryToDelete(Path directory) {
            // Duplicates are kept here and in the built request's list.
            confirmedDirectoriesToDelete.add(directory);
            return this;
        }

        public Builder setIgnoreSignatureWarnings(boolean ignoreSignatureWarnings) {
            this.ignoreSignatureWarnings = ignoreSignatureWarnings;
            return this;
        }

        public Builder setIgnoreHardwareChecks(boolean ignoreHardwareChecks) {
            this.ignoreHardwareChecks = ignoreHardwareChecks;
            return this;
        }

        public Builder setTryStopServices(boolean tryStopServices) {
            this.tryStopServices = tryStopServices;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current contents, so one builder can
         * produce several requests.
         */
        public InstallationActionRequest build() {
            return new InstallationActionRequest(this);
        }
    }
}
