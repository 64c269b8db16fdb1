/*
 * Registers the URI schemes that a distribution component declares, as one rollback-capable step
 * of a product installation plan that shares an InstallProductStep context. doApply first asks the
 * context whether the component is planned to install, then reads its schemes from the
 * distribution data. Under the central inventory lock it checks whether the current inventory
 * already holds the component and reads the editing products home. It then hands the schemes, both
 * keys, the component folder and registeredSchemes to RegisterUriSchemesAction. doRollback passes
 * that same list back to the action. The describe methods only set status texts, choosing the
 * interrupted variant while the thread's interrupt flag is set.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.RegisterUriSchemesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.model.distro.urischeme.UriSchemeInfo;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Registers the URI schemes of a component planned to install, handled by commands in its folder under the editing
 * products home, unless the component is already installed. The rollback unregisters the schemes this step
 * registered.
 */
class RegisterComponentUriSchemesStep extends AbstractContextAwareStep<InstallProductStep.Context> {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IDistroDataService distroDataService;
    private final RegisterUriSchemesAction registerUriSchemesAction;
    private final ProductKey productKey;
    private final ComponentKey componentKey;
    private final String productName;
    private final String componentName;
    /**
     * Shared between apply and rollback: the action adds to it during apply and receives it again
     * on rollback. It is a copy-on-write list, so adds and reads need no extra locking.
     */
    private final List<UriSchemeInfo> registeredSchemes = new CopyOnWriteArrayList<>();

    RegisterComponentUriSchemesStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                                    IDistroDataService distroDataService,
                                    RegisterUriSchemesAction registerUriSchemesAction, ProductKey productKey,
                                    ComponentKey componentKey, String productName, String componentName) {
        // The description names both the product and the component, so status lines tell apart
        // several component steps of one product.
        super(Messages.registerComponentUriSchemesStepDescription(productName, componentName), true);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.distroDataService = distroDataService;
        this.registerUriSchemesAction = registerUriSchemesAction;
        this.productKey = productKey;
        this.componentKey = componentKey;
        this.productName = productName;
        this.componentName = componentName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.registerComponentUriSchemesStepStarted(productName, componentName));
    }

    @Override
    protected void describeApplyResult() {
        // isInterrupted reads the flag without clearing it, unlike Thread.interrupted, so later
        // code still sees the interruption after this text is chosen.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.registerComponentUriSchemesStepInterrupted(productName, componentName));
        } else {
            setApplyStatusDescription(Messages.registerComponentUriSchemesStepCompleted(productName, componentName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.registerComponentUriSchemesStepFailed(productName, componentName));
    }

    @Override
    protected void describeRollback() {
        // The rollback text is appended to the apply phase description, so the user sees which
        // applied work is being undone.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.registerComponentUriSchemesStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.registerComponentUriSchemesStepRollbackInterrupted());
        } else {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.registerComponentUriSchemesStepRollbackCompleted());
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.registerComponentUriSchemesStepRollbackFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        // A component the context does not plan to install registers nothing, and
        // registeredSchemes stays empty for the rollback.
        if (!context.isPlannedToInstall(componentKey)) {
            return;
        }
        List<UriSchemeInfo> schemes = distroDataService.getProduct(productKey).getComponent(componentKey)
                .getUriSchemes();
        // A component that declares no schemes returns before taking the inventory lock.
        if (schemes.isEmpty()) {
            return;
        }
        Path productsHome;
        // The existence check and the products-home read share one lock on the inventory, so no
        // other step can change it between them; the action itself runs after the lock is
        // released.
        synchronized (centralInventory) {
            // A component present in the current inventory version is left alone, so the schemes
            // it already has are not registered a second time by this install.
            if (inventoryOperations.componentExistsInCurrent(centralInventory, componentKey)) {
                logger.debug("URI schemes registration is skipped because {} was already installed", componentKey);
                return;
            }
            productsHome = inventoryOperations.getEditingProductsHome(centralInventory);
        }
        // The component folder under the editing products home is where the action resolves the
        // scheme commands; registeredSchemes collects what it registers.
        registerUriSchemesAction.apply(schemes, productKey, componentKey,
                InstalledFilesLayout.getComponentDir(productsHome, componentKey), registeredSchemes);
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // This also runs when apply returned early; the list is then empty.
        registerUriSchemesAction.rollback(registeredSchemes);
    }
}
