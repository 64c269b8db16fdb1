package com._1c.installer.logic.impl.failure;

import com._1c.installer.logic.failure.IFailureTypeResolver;

/**
 * Tells what kind of failure a cause is.
 */
public class FailureTypeResolver implements IFailureTypeResolver {
}
