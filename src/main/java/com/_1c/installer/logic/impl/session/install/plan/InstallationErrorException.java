package com._1c.installer.logic.impl.session.install.plan;

/**
 * A step cannot do what the installation asks of it.
 */
public class InstallationErrorException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InstallationErrorException(String message) {
        super(message);
    }
}
