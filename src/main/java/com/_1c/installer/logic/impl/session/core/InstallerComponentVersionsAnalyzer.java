/*
 * Decides whether the installer component must be uninstalled, installed or both, by comparing the
 * installer version recorded in the central inventory's current version with the one the distro
 * carries. initialize reads both versions once under the object's lock and caches them. The three
 * haveTo queries only compare the cached values, so all of them return false until initialize has
 * run. This class takes lock before the central inventory monitor, so other code taking both
 * should keep that order.
 */
package com._1c.installer.logic.impl.session.core;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.packaging.inventory.IInstallerComponent;
import com._1c.packaging.inventory.IInventoryVersion;
import com.google.common.base.Preconditions;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Analyze installer components versions.
 */
@ThreadSafe
public class InstallerComponentVersionsAnalyzer {


    private static final Logger LOGGER = LoggerFactory.getLogger(InstallerComponentVersionsAnalyzer.class);

    private final CentralInventory centralInventory;

    private final IDistroDataService distroDataService;

    private final IInventoryOperations inventoryOperations;

    private final Object lock = new Object();

    /**
     * Null when the inventory has no current version or no installer recorded in it; only
     * initialize sets it.
     */
    @GuardedBy("lock")
    private SemanticVersion installedInstallerVersion;

    /**
     * Null when no distro exists; only initialize sets it.
     */
    @GuardedBy("lock")
    private SemanticVersion distroInstallerVersion;

    @Inject
    InstallerComponentVersionsAnalyzer(CentralInventory centralInventory, IDistroDataService distroDataService,
                                       IInventoryOperations inventoryOperations) {
        this.centralInventory = centralInventory;
        this.distroDataService = distroDataService;
        this.inventoryOperations = inventoryOperations;
    }

    /**
     * Must run before the queries, and calling it again re-reads both sources.
     * InterruptedException comes from the inventory lookup.
     */
    public void initialize() throws InterruptedException {
        synchronized (lock) {
            installedInstallerVersion = getInstalledInstallerVersion();
            distroInstallerVersion = getDistroInstallerVersion();
        }

        LOGGER.debug("Installed installer component version is {}", installedInstallerVersion);
        LOGGER.debug("Distro installer component version is {}", distroInstallerVersion);

        if (haveToUninstallInstaller()) {
            LOGGER.debug("Going to uninstall old installer");
        }

        if (haveToInstallInstaller()) {
            LOGGER.debug("Going to install new installer from the distro");
        }
    }

    /**
     * Check if an installer uninstall required.
     */
    public boolean haveToUninstallInstaller() {
        synchronized (lock) {
            // if installed version is n/a, we have fresh installation
            if (installedInstallerVersion == null) {
                return false;
            }

            // if distro version is n/a, we have no distro to install
            if (distroInstallerVersion == null) {
                return false;
            }

            // Only a strictly newer distro forces removal: installed 1.2.0 with distro 1.3.0 gives
            // true, while equal versions or an older distro give false.
            return distroInstallerVersion.compareTo(installedInstallerVersion) > 0;
        }
    }

    /**
     * Check if a reinstallation of an installer required.
     */
    public boolean haveToReinstallInstaller() {
        synchronized (lock) {
            // The monitor is reentrant, so the nested calls take lock again without blocking.
            // Whenever uninstall is true, install is also true, so this result always equals
            // haveToUninstallInstaller.
            return haveToUninstallInstaller() && haveToInstallInstaller();
        }
    }

    /**
     * Check if an installation of an installer is required.
     */
    public boolean haveToInstallInstaller() {
        synchronized (lock) {
            // if distro is n/a, we have no distro
            if (distroInstallerVersion == null) {
                return false;
            }

            // if installed version is n/a, we have a fresh installation
            if (installedInstallerVersion == null) {
                // With no installed installer, any distro version is installed, while the
                // uninstall check returns false in this case.
                return true;
            }

            return distroInstallerVersion.compareTo(installedInstallerVersion) > 0;
        }
    }

    @Override
    public String toString() {
        synchronized (lock) {
            return "InstallerComponentVersionsAnalyzer{" + "installedInstallerVersion="
                    + installedInstallerVersion + ", distroInstallerVersion=" + distroInstallerVersion + '}';
        }
    }

    private @Nullable SemanticVersion getDistroInstallerVersion() {
        // getDistroInfo is only reached when a distro exists.
        return distroDataService.isDistroExists()
                ? distroDataService.getDistroInfo().getInstaller().getComponentKey().getVersion()
                : null;
    }

    private @Nullable SemanticVersion getInstalledInstallerVersion() throws InterruptedException {
        Preconditions.checkState(centralInventory != null, "centralInventory must not be null");

        // Reads the current version and queries its installer under the inventory monitor, which
        // is taken here while initialize already holds lock.
        synchronized (centralInventory) {
            IInventoryVersion v = centralInventory.getCurrentVersion();
            if (v != null) {
                return inventoryOperations.getInstalledInstaller(v)
                                .map(IInstallerComponent::getVersion)
                                .orElse(null);
            }
            // No current version means nothing is installed yet, which the queries treat as a
            // fresh installation.
            return null;
        }
    }

}
