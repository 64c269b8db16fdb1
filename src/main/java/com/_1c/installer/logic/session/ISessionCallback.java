package com._1c.installer.logic.session;

/**
 * Hears how the opening of a session ended.
 */
public interface ISessionCallback {

    void onSessionStarted(IInstallationSession session);

    void onSessionFailure(Throwable cause);
}
