/*
 * Drives child steps through their own apply and rollback, so each child reports its own status
 * while the composite reports around them. The appliedSteps deque is the only state apply and
 * rollback share, and every access to it holds the deque's monitor. Progress weight goes to the
 * optional tracker one child at a time. Suspension is checked through the optional routine between
 * children.
 */
package com._1c.installer.logic.impl.session.install.plan.steps.base;

import com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList;
import com._1c.installer.logic.session.install.IInstallationListener;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.annotation.Nullable;

/**
 * A step made of steps. They are applied in order, each one recorded before it runs, so that a rollback undoes the
 * applied ones, the failed one included, in reverse order. Between children the step waits while the installation
 * is suspended and stops with a CancellationException once its thread is interrupted.
 */
public abstract class AbstractCompositeStep extends AbstractStep {

    private final List<IStep> steps;
    private final Deque<IStep> appliedSteps = new ArrayDeque<>();
    @Nullable
    private final ProgressTracker progressTracker;
    @Nullable
    private final InstallationSuspensionRoutine installationSuspensionRoutine;

    protected AbstractCompositeStep(String description, List<IStep> steps, @Nullable ProgressTracker progressTracker,
                                    @Nullable InstallationSuspensionRoutine installationSuspensionRoutine) {
        // Passing true lets the composite's rollback texts set below reach the listener.
        super(description, true);
        // The copy fixes the child list at construction; List.copyOf also rejects a null list or a
        // null child.
        this.steps = List.copyOf(steps);
        this.progressTracker = progressTracker;
        this.installationSuspensionRoutine = installationSuspensionRoutine;
    }

    protected List<IStep> getSteps() {
        return steps;
    }

    /**
     * Runs before the first child is applied.
     */
    protected void prepare(IInstallationListener listener) {
    }

    /**
     * Hands the context to every child that reads one.
     */
    @SuppressWarnings("unchecked")
    protected <C> void shareContext(C context) {
        // Only direct children that are context-aware receive the context, so this must run before
        // apply for them to read it while they run.
        steps.stream().filter(AbstractContextAwareStep.class::isInstance)
                .forEach(s -> ((AbstractContextAwareStep<C>) s).setContext(context));
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        prepare(listener);
        for (IStep step : steps) {
            stopIfCancelled();
            synchronized (appliedSteps) {
                appliedSteps.push(step);
            }
            step.apply(listener);
            // Weight is added only after a child returns normally, so a failed or cancelled child
            // adds none.
            if (progressTracker != null) {
                progressTracker.addProgressWeight(step.getWeight());
            }
        }
        // This last check catches a suspension request or interrupt that arrived during the final
        // child, so the composite ends with a CancellationException instead of completing.
        stopIfCancelled();
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        while (true) {
            IStep step;
            synchronized (appliedSteps) {
                step = appliedSteps.poll();
            }
            // poll returns null on an empty deque, which ends the loop.
            if (step == null) {
                return;
            }
            // A child whose rollback fails is logged and the loop goes on, so one failure does not
            // leave the earlier children applied.
            try {
                step.rollback(listener);
            } catch (RuntimeException e) {
                logger.warn(IMessagesList.Messages.recursiveStepRollbackFailed(), e);
            }
        }
    }

    @Override
    protected void describeRollback() {
        setRollbackStatusDescription(IMessagesList.Messages.recursiveStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        setRollbackStatusDescription(IMessagesList.Messages.recursiveStepRolledback());
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(IMessagesList.Messages.recursiveStepRollbackFailed());
    }

    private void stopIfCancelled() {
        if (installationSuspensionRoutine != null) {
            try {
                installationSuspensionRoutine.suspendIfRequested();
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets the check below turn an interrupted wait into
                // a CancellationException.
                Thread.currentThread().interrupt();
            }
        }
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException(getDescription());
        }
    }
}
