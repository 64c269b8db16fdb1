/*
 * Works in two phases. Under the central inventory's monitor it finds the component in the
 * previous version, records the component's directory, and picks each ring module that the current
 * version does not declare for the component's architecture and version. After the lock is
 * released, it asks the registry to unregister each picked name. Names the registry reports as
 * unregistered are collected, and rollback replays them, registering each again with the recorded
 * directory. If there is no previous version or it lacks the component, apply returns and leaves
 * nothing for rollback.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.ring.support.IRingCommandRegistry;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.inventory.RingModuleInfo;
import com._1c.packaging.model.shared.ComponentKey;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Unregisters the ring modules the component declared in the previous inventory version that no component of the
 * same architecture and version declares in the current one. Rollback registers them again.
 */
class DeleteRingModulesStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IRingCommandRegistry ringCommandRegistry;
    private final ComponentKey componentKey;
    private final String productName;
    private final String componentName;
    /**
     * Appended by doApply and iterated by doRollback; the copy-on-write list gives rollback a
     * consistent snapshot even when the two run on different threads.
     */
    private final List<String> unregisteredModules = new CopyOnWriteArrayList<>();
    /**
     * Set only when the component is found. Rollback uses it only for names in
     * unregisteredModules, which can be filled only after it is set.
     */
    private volatile Path componentDir;

    DeleteRingModulesStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                          IRingCommandRegistry ringCommandRegistry, ComponentKey componentKey,
                          String productName, String componentName) {
        super(Messages.deleteRingModulesStepDescription(productName, componentName), false);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.ringCommandRegistry = ringCommandRegistry;
        this.componentKey = componentKey;
        this.productName = productName;
        this.componentName = componentName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.deleteRingModulesStep(productName, componentName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(Messages.deleteRingModulesStepCompleted(productName, componentName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.deleteRingModulesStepFailed(productName, componentName));
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        // Collected under the inventory lock and used after it is released, so registry calls
        // never run while the monitor is held.
        List<String> modules = new ArrayList<>();
        // The inventory is read under its lock, the registry is changed outside it.
        synchronized (centralInventory) {
            IInventoryVersion previousVersion = centralInventory.getPreviousVersion();
            IInventoryVersion currentVersion = centralInventory.getCurrentVersion();
            Optional<IComponent> component = Optional.ofNullable(previousVersion)
                    .flatMap(version -> inventoryOperations.findComponent(version, componentKey));
            if (component.isEmpty()) {
                return;
            }
            // Derived from the previous version's products home and the component key. It is kept
            // for rollback, which must give the registry a directory when registering modules
            // again.
            componentDir = InstalledFilesLayout.getComponentDir(
                    previousVersion.getMetadataUninterruptibly().getProductsHome(), componentKey);
            for (RingModuleInfo module : component.get().getRingModules()) {
                // A null current version selects every module. For example, if the component
                // declared modules A and B and the current version still declares A for the same
                // architecture and version, only B is picked.
                if (currentVersion == null || !inventoryOperations.isRingModuleExist(currentVersion, module.getName(),
                        componentKey.getArchitecture(), componentKey.getVersion())) {
                    modules.add(module.getName());
                }
            }
        }
        for (String module : modules) {
            // Only modules that were registered are remembered, so rollback registers nothing new.
            if (ringCommandRegistry.unregisterModule(module, componentKey.getArchitecture(),
                    componentKey.getVersion())) {
                unregisteredModules.add(module);
            }
        }
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // Replays names in the order they were unregistered. If an unregister call threw part-way
        // through apply, the list holds only the modules handled before the failure, so only those
        // are restored.
        for (String module : unregisteredModules) {
            ringCommandRegistry.registerModule(module, componentKey.getArchitecture(), componentKey.getVersion(),
                    componentDir);
        }
    }
}
