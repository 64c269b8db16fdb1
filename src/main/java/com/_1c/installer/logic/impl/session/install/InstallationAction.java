package com._1c.installer.logic.impl.session.install;

import com._1c.installer.logic.impl.InstallerLogicModule;
import com._1c.installer.logic.impl.session.core.InstallerComponentVersionsAnalyzer;
import com._1c.installer.logic.impl.session.install.plan.InstallationPlan;
import com._1c.installer.logic.impl.session.install.plan.InstallationPlanner;
import com._1c.installer.logic.impl.session.install.plan.steps.InstallationPreconditionsFailedException;
import com._1c.installer.logic.impl.session.install.plan.steps.StepsFactory;
import com._1c.installer.logic.impl.session.install.plan.steps.base.IStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.InstallationSuspensionRoutine;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.IPreconditionFailure;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one installation at a time on the InstallerLogic executor: plans it, applies the top-level steps in order
 * and, when a step fails or the installation is cancelled, rolls the applied steps back in reverse order, the
 * failed one included. It is not session-scoped: the planner and the steps it makes are obtained inside the run,
 * while the session is entered. The listeners hear every event, in order, through the notifier executor.
 */
@ThreadSafe
public class InstallationAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstallationAction.class);

    /**
     * Hears nothing: the prerequisites check that explains a failed planning only reports through its exception.
     */
    private static final IInstallationListener SILENT_LISTENER = new IInstallationListener() {
        @Override
        public void onInstallationStarted() {
        }

        @Override
        public void onProductInstallationStatusUpdated(ProductKey productKey, String status) {
        }

        @Override
        public void onProductUninstallationStatusUpdated(ProductKey productKey, String status) {
        }
    };

    private final Provider<InstallationPlanner> plannerProvider;
    private final Provider<StepsFactory> stepsFactoryProvider;
    private final Provider<InstallerComponentVersionsAnalyzer> analyzerProvider;
    private final ExecutorService executor;
    private final Executor notifier;
    private final Object lock = new Object();

    /**
     * The installation that runs; null when none does.
     */
    @GuardedBy("lock")
    private Run current;

    @Inject
    InstallationAction(Provider<InstallationPlanner> plannerProvider, Provider<StepsFactory> stepsFactoryProvider,
                       Provider<InstallerComponentVersionsAnalyzer> analyzerProvider,
                       @Named("InstallerLogic") ExecutorService executor,
                       @Named(InstallerLogicModule.INSTALLER_LOGIC_NOTIFIER) Executor notifier) {
        this.plannerProvider = plannerProvider;
        this.stepsFactoryProvider = stepsFactoryProvider;
        this.analyzerProvider = analyzerProvider;
        this.executor = executor;
        this.notifier = notifier;
    }

    /**
     * Starts the installation on the executor; the listener hears its course and its end.
     *
     * @throws IllegalStateException while another installation runs
     */
    public void start(InstallationActionRequest request, IInstallationListener listener) {
        Preconditions.checkArgument(request != null, "request must not be null");
        Preconditions.checkArgument(listener != null, "listener must not be null");
        synchronized (lock) {
            Preconditions.checkState(current == null, "another installation is running");
            Run run = new Run(request, listener);
            current = run;
            try {
                run.future = executor.submit(run::execute);
            } catch (RuntimeException e) {
                current = null;
                throw e;
            }
        }
    }

    /**
     * Suspends the running installation at its next suspension point.
     */
    public void suspend() {
        InstallationSuspensionRoutine routine = currentRoutine();
        if (routine != null) {
            routine.requestSuspension();
        }
    }

    /**
     * Resumes the suspended installation.
     */
    public void resume() {
        InstallationSuspensionRoutine routine = currentRoutine();
        if (routine != null) {
            routine.resume();
        }
    }

    /**
     * Cancels the running installation: it is interrupted and its applied steps are rolled back; then the listener
     * (and the installation's own listener) hears the cancellation. Does nothing when no installation runs or the
     * running one is already finishing.
     */
    public void cancel(IInstallationListener listener) {
        Preconditions.checkArgument(listener != null, "listener must not be null");
        Run notStarted = null;
        synchronized (lock) {
            Run run = current;
            if (run == null || run.finishing) {
                LOGGER.debug("No installation to cancel");
                return;
            }
            run.cancellationRequested = true;
            run.cancelListener = listener;
            if (!run.started) {
                // the task will not run: the cancellation is reported here
                run.finishing = true;
                current = null;
                notStarted = run;
            }
            run.future.cancel(true);
        }
        if (notStarted != null) {
            notStarted.notifyCancelled();
        }
    }

    @Nullable
    private InstallationSuspensionRoutine currentRoutine() {
        synchronized (lock) {
            if (current == null) {
                LOGGER.debug("No installation runs");
                return null;
            }
            return current.routine;
        }
    }

    @Nullable
    private static IPreconditionFailure findPreconditionFailure(Throwable cause) {
        for (Throwable t = cause; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (t instanceof InstallationPreconditionsFailedException) {
                return ((InstallationPreconditionsFailedException) t).getFailure();
            }
        }
        return null;
    }

    private static void notifySafely(Runnable notification) {
        try {
            notification.run();
        } catch (RuntimeException e) {
            LOGGER.error("Installation listener failed", e);
        }
    }

    /**
     * Hands each event to a listener through the notifier executor, in the order they come.
     */
    private final class NotifierListener implements IInstallationListener {

        private final IInstallationListener listener;

        private NotifierListener(IInstallationListener listener) {
            this.listener = listener;
        }

        private void deliver(Consumer<IInstallationListener> event) {
            notifier.execute(() -> notifySafely(() -> event.accept(listener)));
        }

        @Override
        public void onInstallationStarted() {
            deliver(IInstallationListener::onInstallationStarted);
        }

        @Override
        public void onProductInstallationStatusUpdated(ProductKey productKey, String status) {
            deliver(l -> l.onProductInstallationStatusUpdated(productKey, status));
        }

        @Override
        public void onProductUninstallationStatusUpdated(ProductKey productKey, String status) {
            deliver(l -> l.onProductUninstallationStatusUpdated(productKey, status));
        }

        @Override
        public void onStatusUpdated(String status) {
            deliver(l -> l.onStatusUpdated(status));
        }

        @Override
        public void onProgressUpdated(ProductKey productKey, double progress) {
            deliver(l -> l.onProgressUpdated(productKey, progress));
        }

        @Override
        public void onInstallationCompleted() {
            deliver(IInstallationListener::onInstallationCompleted);
        }

        @Override
        public void onInstallationFailed(Throwable cause, @Nullable IPreconditionFailure failure) {
            deliver(l -> l.onInstallationFailed(cause, failure));
        }

        @Override
        public void onInstallationCancelled() {
            deliver(IInstallationListener::onInstallationCancelled);
        }
    }

    /**
     * One installation: its request, listener and state.
     */
    private final class Run {

        private final InstallationActionRequest request;
        private final NotifierListener listener;
        private final InstallationSuspensionRoutine routine = new InstallationSuspensionRoutine();
        private final Deque<IStep> appliedSteps = new ArrayDeque<>();
        @GuardedBy("lock")
        private Future<?> future;
        @GuardedBy("lock")
        private boolean started;
        /**
         * Set once the outcome is known; the run is no longer interrupted then.
         */
        @GuardedBy("lock")
        private boolean finishing;
        @GuardedBy("lock")
        private boolean cancellationRequested;
        @GuardedBy("lock")
        private IInstallationListener cancelListener;

        private Run(InstallationActionRequest request, IInstallationListener listener) {
            this.request = request;
            this.listener = new NotifierListener(listener);
        }

        private void execute() {
            synchronized (lock) {
                if (finishing) {
                    return;
                }
                started = true;
            }
            try {
                // an earlier installation of this session may have changed the installed installer component
                analyzerProvider.get().initialize();
                InstallationPlan plan;
                try {
                    plan = plannerProvider.get().createPlan(request, routine);
                } catch (RuntimeException e) {
                    // A request that does not fit the distribution or the inventory cannot be planned: the
                    // prerequisites check, when it fails, says why.
                    IStep check = stepsFactoryProvider.get().createCheckPrerequisitesStep(request);
                    try {
                        check.apply(SILENT_LISTENER);
                    } catch (InstallationPreconditionsFailedException failed) {
                        throw failed;
                    } catch (RuntimeException checkFailure) {
                        e.addSuppressed(checkFailure);
                    }
                    throw e;
                }
                for (IStep step : plan.getSteps()) {
                    stopIfCancelled();
                    // recorded before it is applied, so that a failing step is rolled back too
                    appliedSteps.push(step);
                    step.apply(listener);
                }
                synchronized (lock) {
                    if (cancellationRequested || Thread.currentThread().isInterrupted()) {
                        throw new CancellationException("installation was cancelled");
                    }
                    finishing = true;
                    current = null;
                }
            } catch (Throwable th) {
                fail(th);
                return;
            }
            LOGGER.info("Installation completed");
            listener.onInstallationCompleted();
        }

        private void fail(Throwable cause) {
            boolean cancelled;
            synchronized (lock) {
                finishing = true;
                cancelled = cancellationRequested || cause instanceof CancellationException;
            }
            // the interruption has served its purpose; the rollback must not see it
            Thread.interrupted();
            while (!appliedSteps.isEmpty()) {
                IStep step = appliedSteps.pop();
                try {
                    step.rollback(listener);
                } catch (RuntimeException e) {
                    LOGGER.error("Rollback of step failed: {}", step.getDescription(), e);
                }
            }
            synchronized (lock) {
                current = null;
            }
            if (cancelled) {
                notifyCancelled();
            } else {
                LOGGER.error("Installation failed", cause);
                listener.onInstallationFailed(cause, findPreconditionFailure(cause));
            }
        }

        private void notifyCancelled() {
            LOGGER.info("Installation cancelled");
            IInstallationListener other;
            synchronized (lock) {
                other = cancelListener;
            }
            listener.onInstallationCancelled();
            if (other != null && other != listener.listener) {
                new NotifierListener(other).onInstallationCancelled();
            }
        }

        private void stopIfCancelled() {
            try {
                routine.suspendIfRequested();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (Thread.currentThread().isInterrupted()) {
                throw new CancellationException("installation was cancelled");
            }
        }
    }
}
