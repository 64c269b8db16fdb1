package com._1c.installer.logic.session;

import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.InstallationActionRequest;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Entry point of the installer logic: opens one session on a distribution folder and runs installations in it.
 */
public interface IInstallationManager {

    /**
     * Cancels the opening of a session.
     */
    @FunctionalInterface
    interface ISessionFuture {

        /**
         * @return false when the opening could no longer be cancelled
         */
        boolean cancel();
    }

    /**
     * Opens the session asynchronously; the callback hears the result.
     *
     * @param sourceDir the distribution folder, or null for a session that can only uninstall
     */
    @Nonnull
    ISessionFuture openSession(@Nullable Path sourceDir, ISessionCallback callback);

    @Nonnull
    IInstallationSession currentSession();

    @Nonnull
    Optional<IInstallationSession> currentSessionIfOpened();

    @Nonnull
    CompletableFuture<Void> closeSession();

    @Nonnull
    CompletableFuture<Void> closeFailedSession(Throwable failureCause);

    void startInstallation(InstallationActionRequest request, IInstallationListener listener);

    void suspendInstallation();

    void resumeInstallation();

    void cancelInstallation(IInstallationListener listener);
}
