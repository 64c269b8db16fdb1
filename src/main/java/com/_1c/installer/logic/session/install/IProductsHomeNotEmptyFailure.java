package com._1c.installer.logic.session.install;

import java.nio.file.Path;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Folders the installation would write to already hold files.
 */
public interface IProductsHomeNotEmptyFailure extends IPreconditionFailure {

    @Nonnull
    Set<Path> getExistingPaths();
}
