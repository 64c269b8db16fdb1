/*
 * A plan step that compares the previous and current inventory versions under the central
 * inventory's monitor and calls the PATH deletion action only when the component existed before
 * and is gone now. The applied flag is the only state doApply hands to doRollback, which undoes
 * the action only when apply reached it. The lock covers only the version reads; the action itself
 * runs after the lock is released.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.DeleteFromPathEnvAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.model.shared.ComponentKey;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Removes from PATH the directories of a component that exists in the previous inventory version but not in the
 * current one. Rollback adds them back.
 */
class DeleteComponentPathsStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final ComponentKey componentKey;
    private final DeleteFromPathEnvAction action;
    private final String productName;
    private final String componentName;
    /**
     * Written by doApply and read by doRollback; volatile makes that write visible even if the two
     * run on different threads.
     */
    private volatile boolean applied;

    DeleteComponentPathsStep(CentralInventory centralInventory, ComponentKey componentKey,
                             DeleteFromPathEnvAction action, String productName, String componentName) {
        super(Messages.deleteComponentPathsStepDescription(productName, componentName), false);
        this.centralInventory = centralInventory;
        this.componentKey = componentKey;
        this.action = action;
        this.productName = productName;
        this.componentName = componentName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.deleteComponentPathsStep(productName, componentName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(Messages.deleteComponentPathsStepCompleted(productName, componentName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.deleteComponentPathsStepFailed(productName, componentName));
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        // Declared outside the synchronized block so the version read under the lock can still be
        // passed to the action after the lock is released.
        IInventoryVersion previousVersion;
        synchronized (centralInventory) {
            previousVersion = centralInventory.getPreviousVersion();
            // A null current version counts as the component being gone: if the previous version
            // holds the component and there is no current version, the condition is false and the
            // action runs.
            IInventoryVersion currentVersion = centralInventory.getCurrentVersion();
            // Acts only on a component removed between the versions.
            if (previousVersion == null
                    || !previousVersion.getMetadataUninterruptibly().componentExists(componentKey)
                    || currentVersion != null && currentVersion.getMetadataUninterruptibly().componentExists(componentKey)) {
                return;
            }
        }
        // Set first: the action remembers each directory it removed, so a failure mid-way is undone too.
        applied = true;
        // The previous version is passed because only it still records the component, and so only
        // it can tell the action which directories to remove.
        action.apply(previousVersion, componentKey);
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // False when doApply returned early, so a step that skipped its work undoes nothing.
        if (applied) {
            action.rollback();
        }
    }
}
