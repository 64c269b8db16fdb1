/*
 * Copies one product's files from the distribution's unpacked product folder into the product
 * folder under the editing products home, reporting copy progress to a shared ProgressTracker. The
 * step starts with a given weight. After the copy it subtracts what CopyFilesAction reports as
 * tracked, so getWeight returns only the part the tracker has not received. Apply skips a product
 * with no files, or one already found in the current inventory version; targetDir then stays null
 * and rollback does nothing. Inventory reads happen under the centralInventory monitor that the
 * inventory-version steps also lock.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.DistroLayout;
import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.CopyFilesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.InstallationSuspensionRoutine;
import com._1c.installer.logic.impl.session.install.plan.steps.base.ProgressTracker;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.model.distro.product.DistroProductInfo;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ProductKey;

import java.math.BigDecimal;
import java.nio.file.Path;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Copies the product's own files from the distribution's unpacked product folder into the product folder under the
 * editing products home, unless the product has none or is already installed. The rollback deletes the copied files.
 */
class CopyProductFilesStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IDistroDataService distroDataService;
    private final CopyFilesAction copyFilesAction;
    private final ProductInstallationParams productParams;
    private final BigDecimal mbWeight;
    private final ProgressTracker progressTracker;
    private final InstallationSuspensionRoutine installationSuspensionRoutine;
    private final String productName;
    /**
     * The weight the copy action has not added to the tracker yet; never below zero.
     */
    private volatile double notTrackedWeight;
    /**
     * Set before copying starts; null means nothing was copied and the rollback does nothing.
     */
    private volatile Path targetDir;

    CopyProductFilesStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                         IDistroDataService distroDataService, CopyFilesAction copyFilesAction,
                         ProductInstallationParams productParams, double weight, BigDecimal mbWeight,
                         ProgressTracker progressTracker, InstallationSuspensionRoutine installationSuspensionRoutine,
                         String productName) {
        // productName is used only in the status texts; the product itself is looked up through
        // the key in productParams.
        super(Messages.copyProductFilesStepDescription(productName), true);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.distroDataService = distroDataService;
        this.copyFilesAction = copyFilesAction;
        this.productParams = productParams;
        this.notTrackedWeight = weight;
        this.mbWeight = mbWeight;
        this.progressTracker = progressTracker;
        this.installationSuspensionRoutine = installationSuspensionRoutine;
        this.productName = productName;
    }

    /**
     * Returns the untracked rest instead of a fixed weight. Before apply it is the full weight.
     * After a copy that tracked 3.0 of a 5.0 weight, it is 2.0. It is 0 if the action tracked more
     * than the weight.
     */
    @Override
    public double getWeight() {
        return notTrackedWeight;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.copyProductFilesStepStarted(productName));
    }

    @Override
    protected void describeApplyResult() {
        // The interrupt flag is only read here, so an interrupted copy gets the interrupted text
        // and the flag stays set.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.copyProductFilesStepInterrupted(productName));
        } else {
            setApplyStatusDescription(Messages.copyProductFilesStepCompleted(productName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.copyProductFilesStepFailed(productName));
    }

    @Override
    protected void describeRollback() {
        // The rollback text is appended to the apply phase description, so the user sees which
        // apply outcome is being rolled back.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.copyProductFilesStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.copyProductFilesStepRollbackInterrupted());
        } else {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.copyProductFilesStepRollbackCompleted());
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.copyProductFilesStepRollbackFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        ProductKey productKey = productParams.getKey();
        DistroProductInfo product = distroDataService.getProduct(productKey);
        // A product without files ends the step before the inventory is touched, leaving targetDir
        // null and the whole weight untracked.
        if (!product.hasFiles()) {
            return;
        }
        Path productsHome;
        synchronized (centralInventory) {
            // A null current version is treated as the product not being installed, so copying
            // goes ahead.
            IInventoryVersion current = centralInventory.getCurrentVersion();
            // If the product is found in the current version, its files are left alone: they are
            // not copied, and because targetDir stays null they are not deleted on rollback
            // either.
            if (current != null && inventoryOperations.findProduct(current, productKey).isPresent()) {
                logger.debug("Product files copying is skipped because {} was already installed", productKey);
                return;
            }
            productsHome = inventoryOperations.getEditingProductsHome(centralInventory);
        }
        // The listener gets the per-product started text only when a copy really happens, that is,
        // after both skip checks.
        listener.onProductInstallationStatusUpdated(productKey, Messages.copyProductFilesStepStarted(productName));
        // Assigned before copying, so a copy that fails partway is still rolled back.
        targetDir = InstalledFilesLayout.getProductDir(productsHome, productKey);
        // applyForDir returns the weight it has reported to the tracker; the next line uses it to
        // shrink the step's remaining weight.
        double trackedWeight = copyFilesAction.applyForDir(
                DistroLayout.getUnpackedProductDirLocation(distroDataService.getDarPath(), productKey), targetDir,
                createManifestFiles(), mbWeight, progressTracker, installationSuspensionRoutine);
        // Math.max keeps the remainder non-negative: a weight of 2.0 with 2.5 tracked gives 0, not
        // -0.5.
        notTrackedWeight = Math.max(0, notTrackedWeight - trackedWeight);
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        if (targetDir != null) {
            // The manifest is rebuilt from the distribution's product info, so rollback covers the
            // same file set that apply copied.
            copyFilesAction.rollback(targetDir, createManifestFiles());
        }
    }

    /**
     * Reuses the installer step's manifest builder, so product and installer payload paths are
     * mapped through JarExtractor.dataPath in the same way.
     */
    private CopyFilesAction.IManifestFiles createManifestFiles() {
        return CopyInstallerFilesStep.createManifestFiles(distroDataService.getProduct(productParams.getKey()).getFiles());
    }
}
