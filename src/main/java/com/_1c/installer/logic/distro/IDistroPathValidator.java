package com._1c.installer.logic.distro;

/**
 * Validates a distribution folder chosen by the user.
 */
public interface IDistroPathValidator {
}
