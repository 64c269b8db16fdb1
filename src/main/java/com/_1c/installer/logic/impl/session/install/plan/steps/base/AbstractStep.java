/*
 * Wraps each step's work in a fixed status protocol. apply sets RUNNING and reports, runs doApply,
 * then records COMPLETED, INTERRUPTED or FAILED and reports again. rollback does the same around
 * doRollback, ending in COMPLETED or FAILED. Subclasses change only the work and the phase texts,
 * through the describe hooks. Every report is logged, but it reaches the listener only under the
 * conditions checked in report.
 */
package com._1c.installer.logic.impl.session.install.plan.steps.base;

import com._1c.installer.logic.session.install.IInstallationListener;

import java.util.concurrent.CancellationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The root of every step. apply and rollback run doApply and doRollback between the describe methods, which set the
 * status texts the listener hears when the step is important for the user and shows its progress message on the
 * current activity.
 */
public abstract class AbstractStep implements IStep {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private final String description;
    private final boolean showProgressMessageOnCurrentActivity;
    private final StepStatus applyStatus = new StepStatus();
    private final StepStatus rollbackStatus = new StepStatus();
    /**
     * Set by logInterruption, so a step that caught an InterruptedException and returned normally
     * still ends as INTERRUPTED.
     */
    private volatile boolean interrupted;

    protected AbstractStep(String description, boolean showProgressMessageOnCurrentActivity) {
        this.description = description;
        this.showProgressMessageOnCurrentActivity = showProgressMessageOnCurrentActivity;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void apply(IInstallationListener listener) {
        applyStatus.setState(StepStatus.State.RUNNING);
        describeApply();
        report(listener, applyStatus);
        try {
            doApply(listener);
        } catch (CancellationException e) {
            // a cancellation interrupts the step rather than failing it
            applyStatus.setState(StepStatus.State.INTERRUPTED);
            // The result hook serves both the interrupted and the completed outcome, so subclasses
            // write one text for both.
            describeApplyResult();
            report(listener, applyStatus);
            throw e;
        } catch (RuntimeException | Error e) {
            applyStatus.setState(StepStatus.State.FAILED);
            describeApplyFailure(e);
            report(listener, applyStatus);
            // Failures are rethrown after the report, so the apply of a parent composite fails as
            // well.
            throw e;
        }
        // Reached only when doApply returned normally; the interruption flag or a pending thread
        // interrupt still marks the step INTERRUPTED, without any exception.
        applyStatus.setState(isInterrupted() ? StepStatus.State.INTERRUPTED : StepStatus.State.COMPLETED);
        describeApplyResult();
        report(listener, applyStatus);
    }

    @Override
    public void rollback(IInstallationListener listener) {
        rollbackStatus.setState(StepStatus.State.RUNNING);
        describeRollback();
        report(listener, rollbackStatus);
        // Rollback failures stop here: they are reported and logged but never rethrown, so a
        // caller's rollback loop goes on. An Error is not caught and does propagate.
        try {
            doRollback(listener);
        } catch (RuntimeException e) {
            rollbackStatus.setState(StepStatus.State.FAILED);
            describeRollbackFailure(e);
            report(listener, rollbackStatus);
            logger.warn(rollbackStatus.getPhaseDescription(), e);
            return;
        }
        rollbackStatus.setState(StepStatus.State.COMPLETED);
        describeRollbackResult();
        report(listener, rollbackStatus);
    }

    protected abstract void doApply(IInstallationListener listener);

    /**
     * Undoes what doApply did; nothing by default.
     */
    protected void doRollback(IInstallationListener listener) {
    }

    @Override
    public double getWeight() {
        // Zero by default, so such a step adds nothing to a composite's progress tracker.
        return 0;
    }

    @Override
    public boolean isImportantForUser() {
        return true;
    }

    @Override
    public StepStatus getApplyStatus() {
        return applyStatus;
    }

    protected void describeApply() {
        // Unless overridden, the running text is the constructor's description. The other apply
        // hooks set nothing, so the result and failure reports repeat that text.
        setApplyStatusDescription(description);
    }

    protected void describeApplyResult() {
    }

    protected void describeApplyFailure(Throwable e) {
    }

    protected void describeRollback() {
    }

    protected void describeRollbackResult() {
    }

    protected void describeRollbackFailure(Throwable e) {
    }

    protected void setApplyStatusDescription(String text) {
        applyStatus.setPhaseDescription(text);
    }

    protected void setRollbackStatusDescription(String text) {
        rollbackStatus.setPhaseDescription(text);
    }

    /**
     * True once the step saw an interruption, or while its thread is interrupted.
     */
    protected boolean isInterrupted() {
        // isInterrupted reads the thread flag without clearing it, so callers still see it.
        return interrupted || Thread.currentThread().isInterrupted();
    }

    protected void logInterruption(InterruptedException e) {
        interrupted = true;
        logger.debug("{} was interrupted", description, e);
    }

    private void report(IInstallationListener listener, StepStatus status) {
        logger.info(status.toString());
        // The listener hears a report only when the step is important for the user, was built with
        // the progress flag set, and has a non-empty phase text.
        if (isImportantForUser() && showProgressMessageOnCurrentActivity && !status.getPhaseDescription().isEmpty()) {
            listener.onStatusUpdated(status.getPhaseDescription());
        }
    }
}
