package com._1c.installer.logic.impl.session.install.plan.steps.actions;

import com._1c.chassis.os.desktop.IOsDesktopService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.packaging.inventory.IInstalledUriSchemesContainer;
import com._1c.packaging.inventory.IInventoryVersion;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unregisters the URI schemes a product, component or installer component recorded, except those the current
 * inventory version still records. Rollback registers the unregistered ones again with the commands they had.
 */
public class UnregisterUriSchemesAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(UnregisterUriSchemesAction.class);

    @Inject
    private CentralInventory centralInventory;
    @Inject
    private IInventoryOperations inventoryOperations;
    @Inject
    private IOsDesktopService desktopService;

    /**
     * The protocols this action unregistered, with the commands they were registered with.
     */
    private final Map<String, String> unregistered = new ConcurrentHashMap<>();

    /**
     * @param container the record of the owner in the previous inventory version
     */
    public void apply(IInstalledUriSchemesContainer container) {
        Preconditions.checkArgument(container != null, "container must not be null");
        List<String> toUnregister = new ArrayList<>();
        // The current version is read under the inventory lock, the schemes are unregistered outside it.
        synchronized (centralInventory) {
            IInventoryVersion currentVersion = centralInventory.getCurrentVersion();
            container.forEachUriScheme(protocol -> {
                if (currentVersion == null || !inventoryOperations.isUriSchemeExist(currentVersion, protocol)) {
                    toUnregister.add(protocol);
                }
            });
        }
        for (String protocol : toUnregister) {
            // The command is read first: without it the scheme could not be registered again.
            Optional<String> command = desktopService.findUriSchemeCommand(protocol);
            if (desktopService.unregisterUriScheme(protocol) && command.isPresent()) {
                unregistered.put(protocol, command.get());
                LOGGER.info("URI scheme unregistered: {}", protocol);
            }
        }
    }

    public void rollback() {
        unregistered.forEach((protocol, command) -> {
            try {
                desktopService.registerUriScheme(protocol, command);
            } catch (RuntimeException e) {
                // The remaining schemes are still registered again.
                LOGGER.warn("Cannot register URI scheme {} again", protocol, e);
            }
        });
    }
}
