package com._1c.installer.logic.session.install;

/**
 * The hardware check of the prerequisites failed.
 */
public interface IHardwareValidationFailure extends IPreconditionFailure {
}
