/*
 * Registers the macOS application bundles declared for a component in the distribution data, and
 * unregisters them on rollback. doApply goes ahead only when three conditions hold: the component
 * is planned for installation, it declares at least one application, and it is not already in the
 * current inventory. The inventory check and the products home lookup happen while synchronized on
 * the shared CentralInventory. The component directory under the editing products home is then
 * passed to RegisterMacosApplicationsAction along with the registeredMacosApps list, and the same
 * list instance is later given to the action's rollback. Status texts tell completion from
 * interruption by reading the current thread's interrupt flag.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.RegisterMacosApplicationsAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.model.distro.macos.MacosApplicationInfo;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.annotations.VisibleForTesting;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A step that registers and unregisters macOS applications.
 * <br>
 * When the component has already been installed in this product install/update
 * process, the step does not perform registration because the registration
 * has already been performed during previous installation.
 */
class RegisterComponentMacosApplicationsStep extends AbstractContextAwareStep<InstallProductStep.Context> {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IDistroDataService distroDataService;
    private final RegisterMacosApplicationsAction registerMacosAppsAction;
    private final ProductKey productKey;
    private final ComponentKey componentKey;
    private final String productName;
    private final String componentName;
    /**
     * This same list instance is handed to the action in both apply and rollback, and
     * getRegisteredMacosApps returns it to tests. The volatile modifier covers only the reference,
     * not the list contents.
     */
    private volatile List<MacosApplicationInfo> registeredMacosApps = new ArrayList<>();

    RegisterComponentMacosApplicationsStep(CentralInventory centralInventory,
                                           IInventoryOperations inventoryOperations,
                                           IDistroDataService distroDataService,
                                           RegisterMacosApplicationsAction registerMacosAppsAction,
                                           ProductKey productKey,
                                           ComponentKey componentKey,
                                           String productName,
                                           String componentName) {
        // The second argument turns on the progress message on the current activity for this step.
        super(
            Messages.registerComponentMacosApplicationsStepDescription(productName, componentName),
            true
        );
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.distroDataService = distroDataService;
        this.registerMacosAppsAction = registerMacosAppsAction;
        this.productKey = productKey;
        this.componentKey = componentKey;
        this.productName = productName;
        this.componentName = componentName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.registerComponentMacosApplicationsStepStarted(productName, componentName));
    }

    @Override
    protected void describeApplyResult() {
        // isInterrupted reads the flag without clearing it. An interrupted thread therefore
        // reports the interrupted message instead of the completed one.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(
                    Messages.registerComponentMacosApplicationsStepInterrupted(productName, componentName)
            );
        } else {
            setApplyStatusDescription(Messages.registerComponentMacosApplicationsStepCompleted(productName, componentName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.registerComponentMacosApplicationsStepFailed(productName, componentName));
    }

    @Override
    protected void describeRollback() {
        // Rollback texts are the apply phase description, then one space, then the rollback
        // message.
        setRollbackStatusDescription(
            getApplyStatus().getPhaseDescription() + " "
            + Messages.registerComponentMacosApplicationsStepRollback()
        );
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(
                getApplyStatus().getPhaseDescription() + " "
                + Messages.registerComponentMacosApplicationsStepRollbackInterrupted()
            );
        } else {
            setRollbackStatusDescription(
                getApplyStatus().getPhaseDescription() + " "
                + Messages.registerComponentMacosApplicationsStepRollbackCompleted()
            );
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(
            getApplyStatus().getPhaseDescription() + " "
            + Messages.registerComponentMacosApplicationsStepRollbackFailed()
        );
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        if (! context.isPlannedToInstall(componentKey)) {
            return;
        }
        List<MacosApplicationInfo> macosApps = distroDataService.getProduct(productKey).getComponent(componentKey)
            .getMacosApplications();
        if (macosApps.isEmpty()) {
            // nothing to do
            return;
        }
        final Path currentProductsHome;
        synchronized (centralInventory) {
            if (inventoryOperations.componentExistsInCurrent(centralInventory, componentKey)) {
                // If this component was already installed in this product install/update process,
                // the registration has already been performed during previous installation.
                logger.info(
                        "macOS application bundles registration is skipped because {} was already installed",
                        componentKey
                );
                return;
            }
            // The products home is read under the same lock as the existence check. The directory
            // is computed, and the action runs, only after the lock is released.
            currentProductsHome = getCurrentProductsHome();
        }
        final Path componentDir = InstalledFilesLayout.getComponentDir(currentProductsHome, componentKey);
        registerMacosAppsAction.apply(macosApps, productKey, componentKey, componentDir, registeredMacosApps);
    }

    /**
     * Rollback skips all the apply-side checks and recomputes the directory from the editing
     * products home. If apply returned early, registeredMacosApps is still the empty list it was
     * initialised with.
     */
    @Override
    protected void doRollback(IInstallationListener listener) {
        final Path currentProductsHome;
        synchronized (centralInventory) {
            currentProductsHome = getCurrentProductsHome();
        }
        final Path componentDir = InstalledFilesLayout.getComponentDir(currentProductsHome, componentKey);
        registerMacosAppsAction.rollback(registeredMacosApps, productKey, componentKey, componentDir);
    }

    @VisibleForTesting
    List<MacosApplicationInfo> getRegisteredMacosApps() {
        return registeredMacosApps;
    }

    /**
     * Both callers hold the centralInventory lock when they call this method.
     */
    private Path getCurrentProductsHome() {
        return inventoryOperations.getEditingProductsHome(centralInventory);
    }

}
