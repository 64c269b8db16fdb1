/*
 * Removes the OS services that one component declared in the previous inventory version and whose
 * names are not found in the current version, optionally stopping each one first. The list of
 * services is built in a block synchronized on the central inventory, and the stop and delete
 * calls to the service manager happen after the lock is released. With no previous version, or no
 * such component in it, the list is empty and nothing is called. The constructor refuses the
 * component whose id equals the literal it checks.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.chassis.app.support.IChassisAppServiceManager;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.ServiceInfo;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class DeleteComponentServicesStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IChassisAppServiceManager chassisAppServiceManager;
    private final ProductKey productKey;
    private final String productName;
    private final ComponentKey componentKey;
    private final String componentName;

    /**
     * Whether services are stopped before they are deleted.
     */
    private final boolean tryStopServices;

    DeleteComponentServicesStep(
            CentralInventory centralInventory,
            IInventoryOperations inventoryOperations,
            IChassisAppServiceManager chassisAppServiceManager,
            ProductKey productKey,
            String productName,
            ComponentKey componentKey,
            String componentName,
            boolean tryStopServices) {
        super(IMessagesList.Messages.deleteComponentServicesStepDescription(productName, componentName), false);
        // Throws IllegalStateException at construction if the component id equals this literal.
        Preconditions.checkState(
                !componentKey.getId().equals("1c-enterprise-installer"),
                "DeleteComponentShortcutsStep must not be used with installer component");
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.chassisAppServiceManager = chassisAppServiceManager;
        this.productKey = productKey;
        this.productName = productName;
        this.componentKey = componentKey;
        this.componentName = componentName;
        this.tryStopServices = tryStopServices;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(IMessagesList.Messages.deleteComponentServicesStep(productName, componentName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(
                IMessagesList.Messages.deleteComponentServicesStepCompleted(productName, componentName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        // The exception's message is included in the failure status text.
        setApplyStatusDescription(
                IMessagesList.Messages.deleteComponentServicesStepFailed(productName, componentName, e.getMessage()));
    }

    @Override
    protected void doApply(final IInstallationListener listener) {
        List<ServiceInfo> services;
        synchronized (centralInventory) {
            // A null previous version, a component not found in it, or no services yields an empty
            // list. findNonExistingServices runs inside this lock, so its current-version reads
            // are also made under it.
            services = Optional.ofNullable(centralInventory.getPreviousVersion())
                    .flatMap(previousVersion -> inventoryOperations.findComponent(previousVersion, componentKey))
                    .map(this::findNonExistingServices)
                    .orElse(Collections.emptyList());
        }
        // try to stop and delete installed services
        services.forEach(service -> {
            if (tryStopServices) {
                chassisAppServiceManager.stop(service.getName());
            }
            chassisAppServiceManager.delete(service.getName());
        });
    }

    /**
     * Keeps only the services of the previous-version component whose names the current version
     * does not report.
     */
    private List<ServiceInfo> findNonExistingServices(IComponent component) {
        return component
                .getServices()
                .stream()
                .filter(service -> !isServiceInCurrentVersion(component, service))
                .collect(Collectors.toList());
    }

    private boolean isServiceInCurrentVersion(IComponent component, ServiceInfo service) {
        // The current version is read once per service rather than once per call.
        IInventoryVersion currentVersion = centralInventory.getCurrentVersion();
        if (currentVersion == null) {
            // With no current version, every service of the old component counts as removed.
            return false; // no current version, so it holds no services
        }
        // Only the version and the service name go to the lookup; the component argument of this
        // method is not passed on.
        return inventoryOperations.isServiceExist(currentVersion, service.getName());
    }

}
