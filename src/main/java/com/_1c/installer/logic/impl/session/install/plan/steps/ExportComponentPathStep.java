/*
 * A context-aware install step that runs three checks: whether the shared install context plans
 * the component, whether the distro data declares any PATH folders for it, and whether the current
 * inventory version, read under its monitor, already holds it. Only when all three allow it does
 * the step call the append action and keep the inventory version that action returns. Rollback
 * passes that same version to the delete action, so the folders removed are the ones that were
 * added. Rollback status texts are prefixed with the apply phase description and switch to an
 * interrupted message when the thread's interrupt flag is set.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.AppendToPathEnvAction;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.DeleteFromPathEnvAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Adds the PATH folders of a component planned to install to the system PATH, unless the component is already
 * installed or has none. The rollback removes them again.
 */
class ExportComponentPathStep extends AbstractContextAwareStep<InstallProductStep.Context> {

    private final CentralInventory centralInventory;
    private final AppendToPathEnvAction appendToPathEnvAction;
    private final DeleteFromPathEnvAction deleteFromPathEnvAction;
    private final IDistroDataService distroDataService;
    private final ProductKey productKey;
    private final ComponentKey componentKey;
    private final String productName;
    private final String componentName;
    /**
     * The inventory version the folders were read from; null when nothing was exported.
     */
    private volatile IInventoryVersion exportedVersion;

    ExportComponentPathStep(CentralInventory centralInventory, AppendToPathEnvAction appendToPathEnvAction,
                            DeleteFromPathEnvAction deleteFromPathEnvAction, IDistroDataService distroDataService,
                            ProductKey productKey, ComponentKey componentKey, String productName,
                            String componentName) {
        super(Messages.exportComponentPathStepDescription(productName, componentName), true);
        this.centralInventory = centralInventory;
        this.appendToPathEnvAction = appendToPathEnvAction;
        this.deleteFromPathEnvAction = deleteFromPathEnvAction;
        this.distroDataService = distroDataService;
        this.productKey = productKey;
        this.componentKey = componentKey;
        this.productName = productName;
        this.componentName = componentName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.exportComponentPathStepStarted(productName, componentName));
    }

    @Override
    protected void describeApplyResult() {
        // isInterrupted reads the flag without clearing it, unlike Thread.interrupted, so code
        // running later still sees the interruption.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.exportComponentPathStepInterrupted(productName, componentName));
        } else {
            setApplyStatusDescription(Messages.exportComponentPathStepCompleted(productName, componentName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.exportComponentPathStepFailed(productName, componentName));
    }

    @Override
    protected void describeRollback() {
        // The text is the apply phase description, one space, then the rollback message, so the
        // rollback status names the step it is undoing.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.exportComponentPathStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.exportComponentPathStepRollbackInterrupted());
        } else {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.exportComponentPathStepRollbackCompleted());
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.exportComponentPathStepRollbackFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        // Short-circuit evaluation means the distro data is queried only for a planned component;
        // a component with an empty path list is skipped without touching the inventory.
        if (!context.isPlannedToInstall(componentKey)
                || distroDataService.getProduct(productKey).getComponent(componentKey).getPaths().isEmpty()) {
            return;
        }
        synchronized (centralInventory) {
            IInventoryVersion current = centralInventory.getCurrentVersion();
            // A null current version means nothing is installed yet, so the export goes ahead.
            if (current != null && current.getMetadataUninterruptibly().componentExists(componentKey)) {
                logger.debug("PATH export is skipped because {} was already installed", componentKey);
                return;
            }
        }
        // Called after the lock is released. If the action throws, the assignment never happens
        // and exportedVersion stays null, so rollback does nothing.
        exportedVersion = appendToPathEnvAction.apply(componentKey);
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // Null when apply skipped or failed before the append action returned, so rollback removes
        // only what apply added.
        if (exportedVersion != null) {
            deleteFromPathEnvAction.apply(exportedVersion, componentKey);
        }
    }
}
