/*
 * Registers the ring modules of one component and, on rollback, unregisters exactly the ones it
 * registered. doApply first checks the shared product Context and reads the module list from the
 * distribution data. Holding the central inventory lock, it then skips the step if the component
 * is already in the current inventory, and otherwise reads the editing products home. Each module
 * that is not yet registered is registered against the component's directory under that home and
 * appended to registeredModules, which doRollback walks. An interrupt stops the loop between
 * modules, and whatever was registered before it stays recorded for rollback.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.ring.support.IRingCommandRegistry;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Registers the ring modules of a component planned to install, located in its folder under the editing products
 * home, unless the component is already installed. Modules already registered are left alone. The rollback
 * unregisters the modules this step registered.
 */
class InstallRingModulesStep extends AbstractContextAwareStep<InstallProductStep.Context> {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IRingCommandRegistry ringCommandRegistry;
    private final IDistroDataService distroDataService;
    private final ProductKey productKey;
    private final ComponentKey componentKey;
    private final String productName;
    private final String componentName;
    /**
     * Only the modules this step itself registered, in registration order. The copy-on-write list
     * can be iterated safely while entries are appended.
     */
    private final List<String> registeredModules = new CopyOnWriteArrayList<>();

    InstallRingModulesStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                           IRingCommandRegistry ringCommandRegistry, IDistroDataService distroDataService,
                           ProductKey productKey, ComponentKey componentKey, String productName,
                           String componentName) {
        super(Messages.installRingModulesStepDescription(productName, componentName), true);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.ringCommandRegistry = ringCommandRegistry;
        this.distroDataService = distroDataService;
        this.productKey = productKey;
        this.componentKey = componentKey;
        this.productName = productName;
        this.componentName = componentName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.installRingModulesStepStarted(productName, componentName));
    }

    @Override
    protected void describeApplyResult() {
        // Reads the current thread's interrupt flag. The same flag makes doApply stop between
        // modules, so an early stop is reported as interrupted rather than completed.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.installRingModulesStepInterrupted(productName, componentName));
        } else {
            setApplyStatusDescription(Messages.installRingModulesStepCompleted(productName, componentName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.installRingModulesStepFailed(productName, componentName));
    }

    @Override
    protected void describeRollback() {
        // Rollback messages are prefixed with the apply phase description, so the rollback status
        // extends what apply reported.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.installRingModulesStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.installRingModulesStepRollbackInterrupted());
        } else {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.installRingModulesStepRollbackCompleted());
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.installRingModulesStepRollbackFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        // A component outside the planned set (in a modification, one that is not being added)
        // gets no registration and leaves registeredModules empty.
        if (!context.isPlannedToInstall(componentKey)) {
            return;
        }
        // The module names come from the distribution's product data, not from the inventory. An
        // empty list ends the step with nothing to roll back.
        List<String> modules = distroDataService.getProduct(productKey).getComponent(componentKey).getRingModules();
        if (modules.isEmpty()) {
            return;
        }
        Path productsHome;
        // Both inventory reads happen under the lock on centralInventory, so the existence check
        // and the products home come from one consistent state. ModifyProductRegistrationStep
        // locks the same object.
        synchronized (centralInventory) {
            // A component already in the current inventory is treated as installed and its modules
            // are left to it. Because nothing is added to registeredModules, rollback does not
            // touch them either.
            if (inventoryOperations.componentExistsInCurrent(centralInventory, componentKey)) {
                logger.debug("Ring modules registration is skipped because {} was already installed", componentKey);
                return;
            }
            productsHome = inventoryOperations.getEditingProductsHome(centralInventory);
        }
        // Modules are registered against the component's directory under the editing products
        // home, where its new files are placed.
        Path componentDir = InstalledFilesLayout.getComponentDir(productsHome, componentKey);
        for (String module : modules) {
            // Checked before each module. Modules registered before the interrupt stay in
            // registeredModules, so rollback still unregisters them.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            // A module already registered for this architecture and version is skipped and not
            // recorded, so rollback never unregisters a registration this step did not make.
            if (ringCommandRegistry.isModuleRegistered(module, componentKey.getArchitecture(),
                    componentKey.getVersion())) {
                logger.debug("Ring module {} of {} is already registered", module, componentKey);
                continue;
            }
            ringCommandRegistry.registerModule(module, componentKey.getArchitecture(), componentKey.getVersion(),
                    componentDir);
            // Recorded only after registerModule returns. If that call throws, the module is not
            // in the list and rollback will not try to unregister it.
            registeredModules.add(module);
            logger.info("Ring module {} of {} has been registered", module, componentKey);
        }
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // Unregisters with the same architecture and version used at registration. There is no
        // catch here, so an exception from one call ends the loop.
        for (String module : registeredModules) {
            ringCommandRegistry.unregisterModule(module, componentKey.getArchitecture(), componentKey.getVersion());
        }
    }
}
