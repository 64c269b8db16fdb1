/*
 * A composite step that runs the child steps handed to its constructor and sets its own status
 * messages for start, completion, interruption and failure. Unlike the product steps, it passes
 * null for both the progress tracker and the suspension routine, so it has neither.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractCompositeStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.IStep;

import java.util.List;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Installs the distribution's installer component when none is recorded: applies the planned steps in order.
 */
class InstallInstallerStep extends AbstractCompositeStep {

    InstallInstallerStep(List<IStep> steps) {
        // The description is fixed when the step is built; only the apply status text changes as
        // the run goes on.
        super(Messages.installInstallerStepDescription(), steps, null, null);
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.installInstallerStep());
    }

    @Override
    protected void describeApplyResult() {
        // The result message checks isInterrupted(), so an interrupted run is reported as
        // interrupted rather than completed.
        setApplyStatusDescription(isInterrupted() ? Messages.installInstallerStepInterrupted()
                : Messages.installInstallerStepCompleted());
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.installInstallerStepFailed());
    }
}
