/*
 * Registers the URI schemes of the distribution's installer component as one rollback-capable plan
 * step. doApply reads the schemes from the distribution's installer description and reads the
 * editing products home under the central inventory lock. It then resolves the component folder
 * and calls RegisterUriSchemesAction with null as the product key, letting the action fill
 * registeredUriSchemes. doRollback hands that list back to the action. No check for an earlier
 * installation is made, unlike the product and component scheme steps.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.RegisterUriSchemesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.model.distro.distro.InstallerComponent;
import com._1c.installer.model.distro.urischeme.UriSchemeInfo;
import com._1c.packaging.inventory.InstalledFilesLayout;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Registers the URI schemes of the distribution's installer component, their commands resolved in its folder under
 * the editing products home. The rollback unregisters those it registered.
 */
class RegisterInstallerUriSchemesStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IDistroDataService distroDataService;
    private final RegisterUriSchemesAction registerUriSchemesAction;
    /**
     * Filled by the action during apply; the rollback unregisters exactly these.
     */
    private final List<UriSchemeInfo> registeredUriSchemes = new CopyOnWriteArrayList<>();

    RegisterInstallerUriSchemesStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                                    IDistroDataService distroDataService,
                                    RegisterUriSchemesAction registerUriSchemesAction) {
        // The base step receives the same description and flag as the other registration steps.
        super(Messages.registerInstallerUriSchemesStepDescription(), true);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.distroDataService = distroDataService;
        this.registerUriSchemesAction = registerUriSchemesAction;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.registerInstallerUriSchemesStepStarted());
    }

    @Override
    protected void describeApplyResult() {
        // The interrupt flag is read without clearing, so the choice of text does not swallow the
        // interruption.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.registerInstallerUriSchemesStepInterrupted());
        } else {
            setApplyStatusDescription(Messages.registerInstallerUriSchemesStepCompleted());
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.registerInstallerUriSchemesStepFailed());
    }

    @Override
    protected void describeRollback() {
        // The rollback text is appended to the apply phase description, keeping both phases in one
        // status line.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.registerInstallerUriSchemesStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.registerInstallerUriSchemesStepRollbackInterrupted());
        } else {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.registerInstallerUriSchemesStepRollbackCompleted());
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.registerInstallerUriSchemesStepRollbackFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        InstallerComponent installer = distroDataService.getDistroInfo().getInstaller();
        // An installer with no schemes returns before locking, leaving registeredUriSchemes empty.
        if (installer.getUriSchemes().isEmpty()) {
            return;
        }
        Path productsHome;
        // Only the products-home read is done under the shared inventory lock; the registration
        // below runs outside it.
        synchronized (centralInventory) {
            productsHome = inventoryOperations.getEditingProductsHome(centralInventory);
        }
        // The folder is computed outside the lock from the products home that was read and the
        // installer's component key.
        Path componentDir = InstalledFilesLayout.getComponentDir(productsHome, installer.getComponentKey());
        // null takes the product-key position, so the schemes are tied only to the installer
        // component; the action adds each scheme it registers to registeredUriSchemes.
        registerUriSchemesAction.apply(installer.getUriSchemes(), null, installer.getComponentKey(), componentDir,
                registeredUriSchemes);
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // There is no null guard here, unlike the macOS steps: the action always receives the
        // list, which is empty when apply did nothing.
        registerUriSchemesAction.rollback(registeredUriSchemes);
    }
}
