/*
 * Registers the product-level macOS application bundles that the distribution declares for one
 * product, as a rollback-capable plan step. doApply reads the bundles for the product key from the
 * distribution data. Under the central inventory lock it skips a product already found in the
 * current inventory version and reads the editing products home. It then records the product
 * folder in a volatile field and calls RegisterMacosApplicationsAction with the product key and a
 * null component key. doRollback calls the action's rollback with the collected bundles, the same
 * product key and the recorded folder, but only when that folder was set.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.RegisterMacosApplicationsAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.model.distro.macos.MacosApplicationInfo;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Registers the product-level macOS application bundles, in the product folder under the editing products home,
 * unless the product is already installed. The rollback unregisters the bundles this step registered.
 */
class RegisterProductMacosApplicationsStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IDistroDataService distroDataService;
    private final RegisterMacosApplicationsAction registerMacosAppsAction;
    private final ProductInstallationParams productParams;
    private final String productName;
    /**
     * The action adds each bundle it registers here during apply, and rollback passes this same
     * list back. A copy-on-write list needs no extra locking.
     */
    private final List<MacosApplicationInfo> registeredMacosApps = new CopyOnWriteArrayList<>();
    /**
     * The folder the bundles were registered in; null until registration starts.
     */
    private volatile Path productDir;

    RegisterProductMacosApplicationsStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                                         IDistroDataService distroDataService,
                                         RegisterMacosApplicationsAction registerMacosAppsAction,
                                         ProductInstallationParams productParams, String productName) {
        // The description carries the product name, so the status line names the product whose
        // bundles are meant.
        super(Messages.registerProductMacosApplicationsStepDescription(productName), true);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.distroDataService = distroDataService;
        this.registerMacosAppsAction = registerMacosAppsAction;
        this.productParams = productParams;
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.registerProductMacosApplicationsStepStarted(productName));
    }

    @Override
    protected void describeApplyResult() {
        // isInterrupted leaves the flag set, so the interruption is still visible after the text
        // is chosen.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.registerProductMacosApplicationsStepInterrupted(productName));
        } else {
            setApplyStatusDescription(Messages.registerProductMacosApplicationsStepCompleted(productName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.registerProductMacosApplicationsStepFailed(productName));
    }

    @Override
    protected void describeRollback() {
        // Prefixed with the apply phase text, so the rollback status names what is being undone.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.registerProductMacosApplicationsStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.registerProductMacosApplicationsStepRollbackInterrupted());
        } else {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.registerProductMacosApplicationsStepRollbackCompleted());
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.registerProductMacosApplicationsStepRollbackFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        // The product key comes from the installation parameters, and doRollback reads it from
        // there again rather than keeping a copy.
        ProductKey productKey = productParams.getKey();
        List<MacosApplicationInfo> macosApps = distroDataService.getProduct(productKey).getMacosApplications();
        // With no bundles the step returns before locking, and productDir stays null, so the
        // rollback does nothing.
        if (macosApps.isEmpty()) {
            return;
        }
        Path productsHome;
        synchronized (centralInventory) {
            // The current version can be null, when the inventory has none yet; the product then
            // counts as not installed and registration goes ahead.
            IInventoryVersion current = centralInventory.getCurrentVersion();
            // A product already recorded in the current version keeps the bundles from its earlier
            // install; none are registered again, and productDir stays null.
            if (current != null && inventoryOperations.findProduct(current, productKey).isPresent()) {
                logger.debug("macOS application bundles registration is skipped because {} was already installed",
                        productKey);
                return;
            }
            // The products home is read under the same lock as the check, so both reflect one
            // inventory state.
            productsHome = inventoryOperations.getEditingProductsHome(centralInventory);
        }
        // Assigned before the action runs, so a failure inside the action still lets rollback pass
        // the folder it needs.
        productDir = InstalledFilesLayout.getProductDir(productsHome, productKey);
        // null takes the component-key position, so the bundles are tied to the product as a
        // whole.
        registerMacosAppsAction.apply(macosApps, productKey, null, productDir, registeredMacosApps);
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // productDir is null when apply skipped registration or threw before computing it, and the
        // action's rollback is not called then.
        if (productDir != null) {
            registerMacosAppsAction.rollback(registeredMacosApps, productParams.getKey(), null, productDir);
        }
    }
}
