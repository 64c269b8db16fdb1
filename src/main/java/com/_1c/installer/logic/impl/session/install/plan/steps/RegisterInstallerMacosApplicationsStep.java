/*
 * Registers the macOS application bundles of the distribution's installer component, as one
 * rollback-capable plan step. doApply reads the bundle list from the distribution's installer
 * description and reads the editing products home under the central inventory lock. It then
 * computes the component folder and calls RegisterMacosApplicationsAction with null as the product
 * key. The key and folder it used are kept in volatile fields, so doRollback can call the action's
 * rollback with the same arguments and the bundles collected in registeredMacosApps. Unlike the
 * product and component steps, this step makes no check for an earlier installation.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.RegisterMacosApplicationsAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.model.distro.distro.InstallerComponent;
import com._1c.installer.model.distro.macos.MacosApplicationInfo;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Registers the macOS application bundles of the distribution's installer component, found in its folder under the
 * editing products home. The rollback unregisters those it registered.
 */
class RegisterInstallerMacosApplicationsStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IDistroDataService distroDataService;
    private final RegisterMacosApplicationsAction registerMacosAppsAction;
    /**
     * Filled by the action during apply; the rollback unregisters exactly these.
     */
    private final List<MacosApplicationInfo> registeredMacosApps = new CopyOnWriteArrayList<>();
    /**
     * The installer component's key and folder the bundles were registered with; null until apply registers.
     */
    private volatile ComponentKey componentKey;
    /**
     * Set in the same step as componentKey, just before the action runs. A non-null value is what
     * tells doRollback that registration was attempted.
     */
    private volatile Path componentDir;

    RegisterInstallerMacosApplicationsStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                                           IDistroDataService distroDataService,
                                           RegisterMacosApplicationsAction registerMacosAppsAction) {
        super(Messages.registerInstallerMacosApplicationsStepDescription(), true);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.distroDataService = distroDataService;
        this.registerMacosAppsAction = registerMacosAppsAction;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.registerInstallerMacosApplicationsStepStarted());
    }

    @Override
    protected void describeApplyResult() {
        // The interrupt flag is read without being cleared, so the interruption stays visible to
        // the caller.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.registerInstallerMacosApplicationsStepInterrupted());
        } else {
            setApplyStatusDescription(Messages.registerInstallerMacosApplicationsStepCompleted());
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.registerInstallerMacosApplicationsStepFailed());
    }

    @Override
    protected void describeRollback() {
        // Prefixed with the apply phase text, so the rollback status reads as undoing that phase.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.registerInstallerMacosApplicationsStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.registerInstallerMacosApplicationsStepRollbackInterrupted());
        } else {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.registerInstallerMacosApplicationsStepRollbackCompleted());
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.registerInstallerMacosApplicationsStepRollbackFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        InstallerComponent installer = distroDataService.getDistroInfo().getInstaller();
        // With no bundles the step returns before locking, and componentDir stays null, so the
        // rollback skips the action entirely.
        if (installer.getMacosApplications().isEmpty()) {
            return;
        }
        Path productsHome;
        // Only the products-home read needs the shared inventory lock; the bundle registration
        // runs outside it.
        synchronized (centralInventory) {
            productsHome = inventoryOperations.getEditingProductsHome(centralInventory);
        }
        // Both fields are assigned before the action is called, so a failure inside the action
        // still leaves rollback the key and folder it needs to undo whatever was added to
        // registeredMacosApps.
        componentKey = installer.getComponentKey();
        componentDir = InstalledFilesLayout.getComponentDir(productsHome, componentKey);
        // null stands in the product-key position, so the bundles are tied to the installer
        // component alone.
        registerMacosAppsAction.apply(installer.getMacosApplications(), null, componentKey, componentDir,
                registeredMacosApps);
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // componentDir is null when apply returned on an empty bundle list or threw before
        // assigning it; no unregistration is attempted then.
        if (componentDir != null) {
            registerMacosAppsAction.rollback(registeredMacosApps, null, componentKey, componentDir);
        }
    }
}
