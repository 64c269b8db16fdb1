/*
 * An unchecked exception that carries the precondition failure. Its message is the failure's
 * errors joined by newlines; for example, errors ["a", "b"] give the message "a\nb".
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.session.install.IPreconditionFailure;

/**
 * The prerequisites of an installation are not met.
 */
public class InstallationPreconditionsFailedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * A transient field is not serialized, so after deserialization getFailure returns null.
     */
    private final transient IPreconditionFailure failure;

    InstallationPreconditionsFailedException(IPreconditionFailure failure) {
        super(String.join("\n", failure.getErrors()));
        this.failure = failure;
    }

    public IPreconditionFailure getFailure() {
        return failure;
    }
}
