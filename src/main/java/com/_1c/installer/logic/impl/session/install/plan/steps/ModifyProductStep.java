/*
 * A composite step that modifies one installed product. It builds an InstallProductStep.Context
 * from only the components to install, so context-aware children treat just those as planned and
 * the components to uninstall are absent from it. prepare starts the progress tracker for the
 * product key and then shares the context, after which the base class runs the child steps in
 * order.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractCompositeStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.IStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.InstallationSuspensionRoutine;
import com._1c.installer.logic.impl.session.install.plan.steps.base.ProgressTracker;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductModificationParams;
import com._1c.packaging.model.shared.ProductKey;

import java.util.List;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Modifies one installed product: applies its planned steps in order, which install the added components and remove
 * the removed ones, and hands them a shared {@link InstallProductStep.Context} of the components to install.
 */
class ModifyProductStep extends AbstractCompositeStep {

    private final ProductKey productKey;
    private final String productName;
    private final ProgressTracker progressTracker;
    private final InstallProductStep.Context context;

    ModifyProductStep(ProductModificationParams params, String productName, List<IStep> steps,
                      ProgressTracker progressTracker, InstallationSuspensionRoutine installationSuspensionRoutine,
                      CentralInventory centralInventory) {
        super(Messages.modifyProductStepDescription(productName), steps, progressTracker,
                installationSuspensionRoutine);
        this.productKey = params.getKey();
        this.productName = productName;
        this.progressTracker = progressTracker;
        // For example, a modification that adds A and removes B gives isPlannedToInstall(A) true
        // and isPlannedToInstall(B) false. InstallRingModulesStep therefore registers modules only
        // for A.
        this.context = new InstallProductStep.Context(params.getComponentsToInstall());
    }

    @Override
    protected void prepare(IInstallationListener listener) {
        // The same order as in InstallProductStep: tracking starts for this product, and then the
        // context is made available to the child steps.
        progressTracker.start(listener, productKey);
        shareContext(context);
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.modifyProductStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        // The interrupted variant is chosen by isInterrupted(), so a stopped modification is not
        // reported as completed.
        setApplyStatusDescription(isInterrupted() ? Messages.modifyProductStepInterrupted(productName)
                : Messages.modifyProductStepCompleted(productName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.modifyProductStepFailed(productName));
    }
}
