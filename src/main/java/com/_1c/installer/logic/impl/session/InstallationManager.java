/*
 * Drives the life of one installation session: opening it, handing out the open session,
 * forwarding install, suspend, resume and cancel to InstallationAction, and closing it. A state
 * machine guarded by lock decides which calls are allowed, moving ABSENT to OPENING to OPENED,
 * with CLOSED reachable from any state. No path sets ABSENT again, so openSession can succeed at
 * most once per manager instance. The opening task enters the session scope and closing leaves it,
 * both on the InstallerLogic executor. A latch lets a close issued during opening wait for the
 * opening task to finish before leaving the scope.
 */
package com._1c.installer.logic.impl.session;

import com._1c.installer.logic.impl.session.install.InstallationAction;
import com._1c.installer.logic.session.IInstallationManager;
import com._1c.installer.logic.session.IInstallationSession;
import com._1c.installer.logic.session.ISessionCallback;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ThreadSafe
public class InstallationManager implements IInstallationManager {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The same instance the module binds as the session scope.
     */
    private final SessionScope sessionScope;
    /**
     * Called after sessionScope.enter() in the opening task, and again by currentSession and
     * currentSessionIfOpened.
     */
    private final Provider<InstallationSession> sessionProvider;
    private final InstallationAction installationAction;
    private final ExecutorService executor;
    private final Object lock = new Object();
    /**
     * Read and written only while holding lock.
     */
    @GuardedBy("lock")
    private SessionState sessionState = SessionState.ABSENT;
    /**
     * Released once the opening task ends, whether it succeeds or fails, or by a cancel that comes
     * before the task runs. A close issued during OPENING waits on it so the scope is left only
     * after opening is finished.
     */
    private final CountDownLatch sessionOpeningLatch = new CountDownLatch(1);

    @Inject
    InstallationManager(SessionScope sessionScope, Provider<InstallationSession> sessionProvider,
                        InstallationAction installationAction, @Named("InstallerLogic") ExecutorService executor) {
        this.sessionScope = sessionScope;
        this.sessionProvider = sessionProvider;
        this.installationAction = installationAction;
        this.executor = executor;
    }

    @Nonnull
    @Override
    public ISessionFuture openSession(@Nullable Path sourceDir, ISessionCallback callback) {
        // The check and the move to OPENING happen under one lock, so a second openSession call,
        // concurrent or after a close, fails with IllegalStateException.
        synchronized (lock) {
            Preconditions.checkState(sessionState == SessionState.ABSENT, "session creation already requested");
            sessionState = SessionState.OPENING;
        }
        // Session creation and initialization run on the InstallerLogic executor, not on the
        // caller's thread.
        // The opening task and a cancel that comes before it runs each claim the opening; only the first acts.
        AtomicBoolean claimed = new AtomicBoolean();
        Future<?> future = executor.submit(() -> {
            // If the returned future's cancel claimed first, the task exits without entering the
            // scope. The state stays OPENING, and a later close finds the latch already released.
            if (!claimed.compareAndSet(false, true)) {
                return;
            }
            try {
                // The scope is entered before sessionProvider.get so the session instance is
                // created inside it.
                sessionScope.enter();
                InstallationSession session = sessionProvider.get();
                session.initialize(sourceDir);
                // OPENED is set before the callback runs, so currentSession() works from inside
                // onSessionStarted. A close issued meanwhile wins: the opening then fails.
                synchronized (lock) {
                    // The IllegalStateException thrown here is caught by the generic handler
                    // below, which closes and reports it through onSessionFailure.
                    Preconditions.checkState(sessionState == SessionState.OPENING, "session closed while opening");
                    sessionState = SessionState.OPENED;
                }
                sessionOpeningLatch.countDown();
                try {
                    callback.onSessionStarted(session);
                } catch (Throwable th) {
                    // Если в пользовательском коде возникло исключение, то больше его не кинуть -
                    // поэтому хотя бы залогируем.
                    logger.error(th.getMessage(), th);
                    // A failing callback ends the session here rather than leaving it OPENED.
                    setSessionState(SessionState.CLOSED);
                    sessionScope.leave();
                    callback.onSessionFailure(th);
                }
            } catch (InterruptedException ex) {
                setSessionState(SessionState.CLOSED);
                sessionScope.leave();
                callback.onSessionFailure(ex);
                Thread.currentThread().interrupt();
            } catch (Throwable th) {
                try {
                    // For every other failure, including from initialize and the state check
                    // above, the state becomes CLOSED, the scope is left and the caller is told.
                    setSessionState(SessionState.CLOSED);
                    sessionScope.leave();
                    callback.onSessionFailure(th);
                } catch (Throwable callbackTh) {
                    // Если в пользовательском коде возникло исключение, то больше его не кинуть -
                    // поэтому хотя бы залогируем.
                    logger.error(callbackTh.getMessage(), callbackTh);
                }
            } finally {
                // Every run that passed the claim releases the latch here, so a close waiting in
                // OPENING always proceeds; counting down a latch already at zero has no effect.
                sessionOpeningLatch.countDown();
            }
        });
        // Cancelling interrupts the opening task if it is running. A task that never ran releases the latch here,
        // so that a later close does not wait for it.
        return () -> {
            // Cancel before the task starts: cancel returns true, this claim succeeds and releases
            // the latch. Cancel after the task started: the task already holds the claim and its
            // finally releases the latch.
            boolean cancelled = future.cancel(true);
            if (claimed.compareAndSet(false, true)) {
                sessionOpeningLatch.countDown();
            }
            return cancelled;
        };
    }

    @Nonnull
    @Override
    public IInstallationSession currentSession() {
        // The provider is called while holding the lock, so the returned session matches the
        // OPENED state just checked.
        synchronized (lock) {
            Preconditions.checkState(sessionState == SessionState.OPENED, "session is not opened");
            return sessionProvider.get();
        }
    }

    @Nonnull
    @Override
    public Optional<IInstallationSession> currentSessionIfOpened() {
        synchronized (lock) {
            if (sessionState == SessionState.OPENED) {
                return Optional.of(sessionProvider.get());
            } else {
                return Optional.empty();
            }
        }
    }

    @Nonnull
    @Override
    public CompletableFuture<Void> closeSession() {
        return closeSessionInternal();
    }

    @Nonnull
    @Override
    public CompletableFuture<Void> closeFailedSession(Throwable failureCause) {
        Preconditions.checkArgument(failureCause != null, "failureCause must not be null.");
        // The returned future completes normally when the close succeeds and exceptionally with
        // the throwable handle receives when it fails.
        CompletableFuture<Void> closeFuture = new CompletableFuture<>();
        closeSessionInternal().handle((nothing, throwable) -> {
            if (throwable != null) {
                closeFuture.completeExceptionally(throwable);
            } else {
                closeFuture.complete(null);
            }
            return null;
        });

        return closeFuture;
    }

    @Override
    public void startInstallation(InstallationActionRequest request, IInstallationListener listener) {
        synchronized (lock) {
            // Installation commands are accepted only while OPENED.
            Preconditions.checkState(sessionState == SessionState.OPENED, "session is not opened");
        }

        // Logs the whole request before handing it on. For example, a product to install with two
        // selected components and service creation disabled logs one product line plus a component
        // line and a service line for each component, five lines in all.
        logger.info(IMessagesList.Messages.installationStarted());

        if (request.isIgnoreHardwareChecks()) {
            logger.info(IMessagesList.Messages.logHardwareConfirmation());
        }

        if (request.isIgnoreSignatureWarnings()) {
            logger.info(IMessagesList.Messages.logUserConfirmation());
        }

        if (request.isTryStopServices()) {
            logger.info(IMessagesList.Messages.logServicesConfirmation());
        }

        request.getProductsToInstall().forEach(p -> {
            logger.info(IMessagesList.Messages.productChoosenForInstallation(p.getKey()));
            p.getSelectedComponents().forEach((ck) -> {
                logger.info(IMessagesList.Messages.productComponentChoosenForInstallation(p.getKey(), ck));
                if (p.isServiceCreationDisabled()) {
                    logger.info(IMessagesList.Messages.serviceCreationIsDisabledFor(ck));
                }
            });
        });

        request.getProductsToUninstall().forEach(p -> {
            logger.info(IMessagesList.Messages.productChoosenForUninstallation(p.getKey()));
            p.getSelectedComponents().forEach((ck) ->
                    logger.info(IMessagesList.Messages.productComponentChoosenForUninstallation(p.getKey(), ck))
            );
        });

        // A modification logs its components to install, with the service note, and then its
        // components to uninstall.
        request.getProductsToModify().forEach(p -> {
            logger.info(IMessagesList.Messages.productChoosenForModification(p.getKey()));
            p.getComponentsToInstall().forEach((ck) -> {
                logger.info(IMessagesList.Messages.productComponentChoosenForInstallation(p.getKey(), ck));
                if (p.isServiceCreationDisabled()) {
                    logger.info(IMessagesList.Messages.serviceCreationIsDisabledFor(ck));
                }
            });
            p.getComponentsToUninstall().forEach((ck) ->
                    logger.info(IMessagesList.Messages.productComponentChoosenForUninstallation(p.getKey(), ck))
            );
        });

        installationAction.start(request, listener);
    }

    @Override
    public void suspendInstallation() {
        synchronized (lock) {
            Preconditions.checkState(sessionState == SessionState.OPENED, "session is not opened");
        }
        installationAction.suspend();
    }

    @Override
    public void resumeInstallation() {
        synchronized (lock) {
            Preconditions.checkState(sessionState == SessionState.OPENED, "session is not opened");
        }
        installationAction.resume();
    }

    @Override
    public void cancelInstallation(IInstallationListener listener) {
        synchronized (lock) {
            Preconditions.checkState(sessionState == SessionState.OPENED, "session is not opened");
        }
        installationAction.cancel(listener);
    }

    /**
     * Sets CLOSED whatever the previous state was, so closing before opening or closing twice is
     * accepted, and each call leaves the scope on the executor.
     */
    private CompletableFuture<Void> closeSessionInternal() {
        SessionState previousState;
        synchronized (lock) {
            previousState = sessionState;
            sessionState = SessionState.CLOSED;
        }
        if (previousState == SessionState.OPENING) {
            // Example: a close while initialize runs sets CLOSED, then this task waits. The
            // opening task then fails its state check, and once its finally releases the latch
            // this task leaves the scope. An interrupt while waiting completes the future
            // exceptionally.
            return CompletableFuture.runAsync(() -> {
                try {
                    sessionOpeningLatch.await();
                    sessionScope.leave();
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(ex);
                }
            }, executor);
        } else {
            // From ABSENT, OPENED or CLOSED nothing is pending, so the scope is left straight away
            // on the executor.
            return CompletableFuture.runAsync(sessionScope::leave, executor);
        }
    }

    /**
     * Called only with CLOSED, from the failure paths of the opening task.
     */
    private void setSessionState(SessionState state) {
        synchronized (lock) {
            sessionState = state;
        }
    }

    enum SessionState {
        ABSENT,
        OPENING,
        OPENED,
        CLOSED
    }

}
