package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractCompositeStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.IStep;

import java.util.List;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Replaces the recorded installer component with the newer one of the distribution: applies the planned steps in
 * order, those removing the old component after the commit.
 */
class ReinstallInstallerStep extends AbstractCompositeStep {

    ReinstallInstallerStep(List<IStep> steps) {
        super(Messages.reinstallInstallerStepDescription(), steps, null, null);
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.reinstallInstallerStep());
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(isInterrupted() ? Messages.reinstallInstallerStepInterrupted()
                : Messages.reinstallInstallerStepCompleted());
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.reinstallInstallerStepFailed());
    }
}
