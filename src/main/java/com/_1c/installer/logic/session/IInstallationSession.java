package com._1c.installer.logic.session;

/**
 * An opened installation session: a distribution (possibly none) and the central inventory.
 */
public interface IInstallationSession {
}
