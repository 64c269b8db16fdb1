package com._1c.installer.logic.impl.distro;

import com._1c.installer.logic.distro.IDistroPathValidator;

/**
 * Validates a distribution folder chosen by the user.
 */
public class DistroPathValidator implements IDistroPathValidator {
}
