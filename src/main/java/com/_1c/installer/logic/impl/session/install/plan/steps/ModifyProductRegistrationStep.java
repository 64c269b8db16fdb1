package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductModificationParams;
import com._1c.installer.model.distro.product.DistroProductInfo;
import com._1c.packaging.inventory.IMutableInventoryMeta;
import com._1c.packaging.inventory.IMutableInventoryVersion;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Records a product modification in the editing inventory version: the components to install are added (replacing
 * installed singletons of the same id), the components to uninstall are removed. The editing version is dropped on
 * rollback by the step that created it.
 */
class ModifyProductRegistrationStep extends AbstractContextAwareStep<InstallProductStep.Context> {

    private final CentralInventory centralInventory;
    private final IDistroDataService distroDataService;
    private final ProductModificationParams params;
    private final String productName;

    ModifyProductRegistrationStep(CentralInventory centralInventory, IDistroDataService distroDataService,
                                  ProductModificationParams params, String productName) {
        // There is no message family of its own: the registration messages of an installation are the closest.
        super(Messages.registerProductStepDescription(productName), true);
        this.centralInventory = centralInventory;
        this.distroDataService = distroDataService;
        this.params = params;
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.registerProductStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(isInterrupted() ? Messages.registerProductStepInterrupted(productName)
                : Messages.registerProductStepCompleted(productName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.registerProductStepFailed(productName));
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        ProductKey productKey = params.getKey();
        // Only components to install are read from the distribution.
        DistroProductInfo product = params.hasComponentsToInstall() ? distroDataService.getProduct(productKey) : null;
        synchronized (centralInventory) {
            IMutableInventoryVersion editingVersion = centralInventory.getEditingVersion();
            Preconditions.checkState(editingVersion != null, "There is no editing inventory version");
            IMutableInventoryMeta meta = editingVersion.getMutableMetadata();
            for (ComponentKey componentKey : params.getComponentsToInstall()) {
                RegisterProductStep.registerComponent(meta, productKey, product.getComponent(componentKey), context);
                logger.info(Messages.componentInstalled(productKey, componentKey));
            }
            for (ComponentKey componentKey : params.getComponentsToUninstall()) {
                if (meta.removeComponent(componentKey)) {
                    logger.info(Messages.componentUninstalled(productKey, componentKey));
                }
            }
        }
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // the editing version is dropped by the step that created it, rollback is not needed
    }
}
