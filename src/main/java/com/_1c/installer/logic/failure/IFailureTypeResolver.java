package com._1c.installer.logic.failure;

/**
 * Tells what kind of failure a cause is.
 */
public interface IFailureTypeResolver {
}
