/*
 * Registers the product-level URI schemes that the distribution declares for one product, as a
 * rollback-capable plan step. doApply reads the schemes for the product key from the distribution
 * data and returns early when there are none. Under the central inventory lock it skips a product
 * already present in the current inventory version and reads the editing products home. It then
 * calls RegisterUriSchemesAction with the product key, a null component key and the product
 * folder, letting the action fill registeredSchemes. doRollback hands that list back, so only what
 * this step registered is undone.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.RegisterUriSchemesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.model.distro.urischeme.UriSchemeInfo;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Registers the product-level URI schemes, handled by commands in the product folder under the editing products
 * home, unless the product is already installed. The rollback unregisters the schemes this step registered.
 */
class RegisterProductUriSchemesStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IDistroDataService distroDataService;
    private final RegisterUriSchemesAction registerUriSchemesAction;
    private final ProductInstallationParams productParams;
    private final String productName;
    /**
     * Filled by the action during apply and passed back unchanged on rollback; copy-on-write, so
     * adds and reads need no extra locking.
     */
    private final List<UriSchemeInfo> registeredSchemes = new CopyOnWriteArrayList<>();

    RegisterProductUriSchemesStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                                  IDistroDataService distroDataService,
                                  RegisterUriSchemesAction registerUriSchemesAction,
                                  ProductInstallationParams productParams, String productName) {
        // The description carries the product name so the status line identifies which product's
        // schemes are meant.
        super(Messages.registerProductUriSchemesStepDescription(productName), true);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.distroDataService = distroDataService;
        this.registerUriSchemesAction = registerUriSchemesAction;
        this.productParams = productParams;
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.registerProductUriSchemesStepStarted(productName));
    }

    @Override
    protected void describeApplyResult() {
        // The interrupt flag is read without being cleared, so the interruption still reaches the
        // caller.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.registerProductUriSchemesStepInterrupted(productName));
        } else {
            setApplyStatusDescription(Messages.registerProductUriSchemesStepCompleted(productName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.registerProductUriSchemesStepFailed(productName));
    }

    @Override
    protected void describeRollback() {
        // Appended to the apply phase description, so one line shows the phase being undone.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.registerProductUriSchemesStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.registerProductUriSchemesStepRollbackInterrupted());
        } else {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.registerProductUriSchemesStepRollbackCompleted());
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.registerProductUriSchemesStepRollbackFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        ProductKey productKey = productParams.getKey();
        List<UriSchemeInfo> schemes = distroDataService.getProduct(productKey).getUriSchemes();
        // With no schemes the step returns before locking, and the rollback later receives an
        // empty list.
        if (schemes.isEmpty()) {
            return;
        }
        Path productsHome;
        // The existence check and the products-home read are made under one lock on the shared
        // inventory, so another step cannot change it between them.
        synchronized (centralInventory) {
            IInventoryVersion current = centralInventory.getCurrentVersion();
            // A null current version means the inventory has nothing installed yet, so
            // registration goes ahead; a product already found there keeps the schemes from its
            // earlier install.
            if (current != null && inventoryOperations.findProduct(current, productKey).isPresent()) {
                logger.debug("URI schemes registration is skipped because {} was already installed", productKey);
                return;
            }
            productsHome = inventoryOperations.getEditingProductsHome(centralInventory);
        }
        // null takes the component-key position, so the schemes belong to the product as a whole;
        // their commands are resolved in the product folder.
        registerUriSchemesAction.apply(schemes, productKey, null,
                InstalledFilesLayout.getProductDir(productsHome, productKey), registeredSchemes);
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // The rollback has no guard here: the action always receives the list, which is empty when
        // apply skipped registration.
        registerUriSchemesAction.rollback(registeredSchemes);
    }
}
