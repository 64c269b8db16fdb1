package com._1c.installer.logic.impl.session.install.plan.steps;

/**
 * The check of the prerequisites was interrupted.
 */
class InstallationPreconditionsInterruptedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    InstallationPreconditionsInterruptedException(String message) {
        super(message);
    }
}
