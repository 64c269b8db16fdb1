package com._1c.installer.logic.impl.session.install.plan.steps.actions;

import com._1c.chassis.os.desktop.IMacosApplicationService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.packaging.inventory.IInstalledMacosApplicationsContainer;
import com._1c.packaging.inventory.IInventoryVersion;
import com.google.common.base.Preconditions;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unregisters the macOS application bundles a product, component or installer component recorded, except those the
 * current inventory version still records. Rollback registers the unregistered ones again.
 */
public class UnregisterMacosApplicationsAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(UnregisterMacosApplicationsAction.class);

    @Inject
    private CentralInventory centralInventory;
    @Inject
    private IInventoryOperations inventoryOperations;
    @Inject
    private IMacosApplicationService macosApplicationService;

    /**
     * Absolute bundle paths this action unregistered.
     */
    private final List<String> unregistered = new CopyOnWriteArrayList<>();

    /**
     * @param container the record of the owner in the previous inventory version
     */
    public void apply(IInstalledMacosApplicationsContainer container) {
        Preconditions.checkArgument(container != null, "container must not be null");
        List<String> toUnregister = new ArrayList<>();
        // The current version is read under the inventory lock, the bundles are unregistered outside it.
        synchronized (centralInventory) {
            IInventoryVersion currentVersion = centralInventory.getCurrentVersion();
            container.forEachMacosApplication(path -> {
                if (currentVersion == null || !inventoryOperations.isMacosApplicationExist(currentVersion, path)) {
                    toUnregister.add(path);
                }
            });
        }
        for (String path : toUnregister) {
            // Only bundles that were registered are remembered, so rollback registers nothing new.
            if (macosApplicationService.unregister(Paths.get(path))) {
                unregistered.add(path);
                LOGGER.info("macOS application bundle unregistered: {}", path);
            }
        }
    }

    public void rollback() {
        for (String path : unregistered) {
            try {
                macosApplicationService.register(Paths.get(path));
            } catch (RuntimeException e) {
                // The remaining bundles are still registered again.
                LOGGER.warn("Cannot register macOS application bundle {} again", path, e);
            }
        }
    }
}
