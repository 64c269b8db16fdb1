/*
 * Calls the append action for the installer's component key with no preconditions and stores the
 * inventory version it returns. On rollback, it hands that version back to the delete action so
 * the same folders are removed. Unlike the component export step, it checks neither an install
 * context nor the current inventory.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.install.plan.steps.actions.AppendToPathEnvAction;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.DeleteFromPathEnvAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.model.shared.ComponentKey;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Adds to PATH the folders the editing inventory version records for the installer component. The rollback removes
 * them again, reading the same inventory version.
 */
class ExportInstallerPathStep extends AbstractStep {

    private final AppendToPathEnvAction appendToPathEnvAction;
    private final DeleteFromPathEnvAction deleteFromPathEnvAction;
    private final ComponentKey installerKey;
    /**
     * The inventory version the folders were read from; null until apply has added them.
     */
    private volatile IInventoryVersion appliedVersion;

    ExportInstallerPathStep(AppendToPathEnvAction appendToPathEnvAction,
                            DeleteFromPathEnvAction deleteFromPathEnvAction, ComponentKey installerKey) {
        super(Messages.exportInstallerPathStepDescription(), true);
        this.appendToPathEnvAction = appendToPathEnvAction;
        this.deleteFromPathEnvAction = deleteFromPathEnvAction;
        this.installerKey = installerKey;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.exportInstallerPathStep());
    }

    @Override
    protected void describeApplyResult() {
        // isInterrupted leaves the interrupt flag set, so later steps still observe the
        // interruption.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.exportInstallerPathStepInterrupted());
        } else {
            setApplyStatusDescription(Messages.exportInstallerPathStepCompleted());
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.exportInstallerPathStepFailed());
    }

    @Override
    protected void describeRollback() {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.exportInstallerPathStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        // Unlike the apply result, the rollback result has no interrupted variant: it always
        // reports completion, prefixed with the apply phase description.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.exportInstallerPathStepRolledback());
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.exportInstallerPathStepRollbackFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        // If the append action throws, the field keeps its null value and rollback skips the
        // delete action.
        appliedVersion = appendToPathEnvAction.apply(installerKey);
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // Null when apply never ran or failed, so a rollback without a successful apply changes
        // nothing.
        if (appliedVersion != null) {
            deleteFromPathEnvAction.apply(appliedVersion, installerKey);
        }
    }
}
