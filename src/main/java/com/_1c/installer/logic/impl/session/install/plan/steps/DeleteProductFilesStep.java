package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.DeleteFilesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.ProgressTracker;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductUninstallationParams;
import com._1c.packaging.inventory.IInventoryMeta;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.IProduct;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Deletes the product's own files when the product exists in the previous inventory version but not in the current
 * one. Modified modifiable files are kept.
 */
class DeleteProductFilesStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final Locale locale;
    private final DeleteFilesAction action;
    private final ProductUninstallationParams params;
    private final ProgressTracker progressTracker;
    private final String productName;

    DeleteProductFilesStep(CentralInventory centralInventory, Locale locale, DeleteFilesAction action,
                           ProductUninstallationParams params, @Nullable ProgressTracker progressTracker,
                           String productName) {
        super(Messages.deleteProductFilesStepDescription(productName), false);
        this.centralInventory = centralInventory;
        this.locale = locale;
        this.action = action;
        this.params = params;
        this.progressTracker = progressTracker;
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.deleteProductFilesStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(Messages.deleteProductFilesStepCompleted(productName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.deleteProductFilesStepFailed(productName));
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        ProductKey productKey = params.getKey();
        // Like the component files step, the whole deletion holds the inventory monitor.
        synchronized (centralInventory) {
            IInventoryVersion previousVersion = centralInventory.getPreviousVersion();
            IInventoryVersion currentVersion = centralInventory.getCurrentVersion();
            // Acts only on a product removed between the versions.
            if (previousVersion == null
                    || currentVersion != null && findProduct(currentVersion.getMetadataUninterruptibly()).isPresent()) {
                return;
            }
            // The metadata in the locale's language gives the status message the product's name in it.
            String lang = locale.getLanguage();
            Optional<IProduct> product = findProduct(previousVersion.getMetadataUninterruptibly(lang));
            if (product.isEmpty()) {
                return;
            }
            listener.onProductUninstallationStatusUpdated(productKey,
                    Messages.deletingProductFiles(product.get().getName(lang)));
            Path productDir = InstalledFilesLayout.getProductDir(
                    previousVersion.getMetadataUninterruptibly().getProductsHome(), productKey);
            // The product's own files carry no share of the progress: UninstallProductStep shares it all among the
            // component files steps.
            action.apply(previousVersion, product.get(), productDir, 0, progressTracker);
        }
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // deletion of files is irreversible, rollback is not needed
    }

    private Optional<IProduct> findProduct(IInventoryMeta meta) {
        return meta.productsStream().filter(p -> p.getKey().equals(params.getKey())).findAny();
    }
}
