package com._1c.installer.logic.session.install;

/**
 * The signature check of the prerequisites failed.
 */
public interface ISignatureValidationFailure extends IPreconditionFailure {
}
