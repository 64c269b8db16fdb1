package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.InventoryDataMapper;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.model.distro.product.DistroComponentInfo;
import com._1c.installer.model.distro.product.DistroProductInfo;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IMutableInventoryMeta;
import com._1c.packaging.inventory.IMutableInventoryVersion;
import com._1c.packaging.inventory.InclusionType;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Records the product and its selected components, with their file snapshots and attributes from the distribution,
 * in the editing inventory version. A selected singleton component replaces the recorded component of the same id,
 * which the context then plans to remove. The rollback changes nothing: the step that created the editing version
 * drops it.
 */
class RegisterProductStep extends AbstractContextAwareStep<InstallProductStep.Context> {

    private final CentralInventory centralInventory;
    private final IDistroDataService distroDataService;
    private final ProductInstallationParams productParams;
    private final String productName;

    RegisterProductStep(CentralInventory centralInventory, IDistroDataService distroDataService,
                        ProductInstallationParams productParams, String productName) {
        super(Messages.registerProductStepDescription(productName), true);
        this.centralInventory = centralInventory;
        this.distroDataService = distroDataService;
        this.productParams = productParams;
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.registerProductStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.registerProductStepInterrupted(productName));
        } else {
            setApplyStatusDescription(Messages.registerProductStepCompleted(productName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.registerProductStepFailed(productName));
    }

    @Override
    protected void describeRollbackResult() {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.registerProductStepRolledback());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        ProductKey productKey = productParams.getKey();
        DistroProductInfo product = distroDataService.getProduct(productKey);
        synchronized (centralInventory) {
            IMutableInventoryVersion editingVersion = centralInventory.getEditingVersion();
            Preconditions.checkState(editingVersion != null, "There is no editing inventory version");
            IMutableInventoryMeta meta = editingVersion.getMutableMetadata();
            Path productDir = InstalledFilesLayout.getProductDir(meta.view().getProductsHome(), productKey);
            // A record of the same key is replaced and keeps its components.
            meta.addProduct(InventoryDataMapper.toInstalledProduct(distroDataService.getDistroInfo().getKey(),
                    product, productDir));
            logger.info(Messages.productInstalled(productKey));
            for (ComponentKey componentKey : productParams.getSelectedComponents()) {
                if (Thread.currentThread().isInterrupted()) {
                    // The composite stops before the next step and the editing version is dropped on rollback.
                    logger.info(Messages.productComponentsRegistrationInterrupted());
                    return;
                }
                registerComponent(meta, productKey, product.getComponent(componentKey), context);
                logger.info(Messages.componentInstalled(productKey, componentKey));
            }
        }
    }

    /**
     * Records the component in the editing metadata, with its folder under the metadata's products home. A singleton
     * replaces the recorded component of the same id and another key, whose id the context then plans to remove.
     * The caller holds the inventory lock.
     */
    static void registerComponent(IMutableInventoryMeta meta, ProductKey productKey, DistroComponentInfo component,
                                  InstallProductStep.Context context) {
        ComponentKey componentKey = component.getComponentKey();
        Path componentDir = InstalledFilesLayout.getComponentDir(meta.view().getProductsHome(), componentKey);
        if (InventoryDataMapper.convertInclusionType(component.getInclusionType()) == InclusionType.SINGLETON) {
            List<ComponentKey> replaced = meta.view().componentsStream()
                    .filter(c -> c.getId().equals(componentKey.getId()) && !c.getKey().equals(componentKey))
                    .map(IComponent::getKey)
                    .collect(Collectors.toList());
            for (ComponentKey oldKey : replaced) {
                meta.removeComponent(oldKey);
                context.planToRemove(componentKey.getId());
            }
        }
        meta.addComponent(InventoryDataMapper.toInstalledComponent(productKey, component, componentDir));
    }
}
