/*
 * Wraps the planned steps of one product's uninstallation in a composite that runs them in order.
 * The base class receives the same progress tracker that prepare starts for the product key before
 * any child runs. prepare also hands each file-deletion child its share of the weight. The result
 * text picks the interrupted or completed message through the base class's isInterrupted.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractCompositeStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.IStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.ProgressTracker;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductUninstallationParams;
import com._1c.packaging.model.shared.ProductKey;

import java.util.List;
import java.util.stream.Collectors;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Uninstalls one product, wholly or some of its components: applies its planned steps in order. The deletion of the
 * component files carries the product's progress, shared equally among the components. An uninstallation is not
 * suspended.
 */
class UninstallProductStep extends AbstractCompositeStep {

    private final ProductKey productKey;
    private final String productName;
    /**
     * The same tracker instance is also passed to the base class, so the start call in prepare and
     * the base class's reporting work on one tracker.
     */
    private final ProgressTracker progressTracker;

    UninstallProductStep(ProductUninstallationParams params, String productName, List<IStep> steps,
                         CentralInventory centralInventory, ProgressTracker progressTracker) {
        super(Messages.uninstallProductStepDescription(productName), steps, progressTracker, null);
        this.productKey = params.getKey();
        this.productName = productName;
        this.progressTracker = progressTracker;
    }

    @Override
    protected void prepare(IInstallationListener listener) {
        progressTracker.start(listener, productKey);
        // Only DeleteComponentFilesStep children get a weight here; other children are left as
        // they are.
        List<DeleteComponentFilesStep> filesSteps = getSteps().stream()
                .filter(DeleteComponentFilesStep.class::isInstance)
                .map(DeleteComponentFilesStep.class::cast)
                .collect(Collectors.toList());
        // Shares sum to one: with four file steps each gets 0.25. With none, the list is empty and
        // the lambda never runs, so the quotient 1.0 / 0 is never used.
        filesSteps.forEach(step -> step.setWeight(1.0 / filesSteps.size()));
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.uninstallProductStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        // isInterrupted comes from the composite base, unlike the leaf steps that read the
        // thread's interrupt flag directly.
        setApplyStatusDescription(isInterrupted() ? Messages.uninstallProductStepInterrupted(productName)
                : Messages.uninstallProductStepCompleted(productName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.uninstallProductStepFailed(productName));
    }
}
