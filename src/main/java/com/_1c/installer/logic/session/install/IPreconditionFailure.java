package com._1c.installer.logic.session.install;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Prerequisites of an installation that are not met.
 */
public interface IPreconditionFailure {

    @Nonnull
    List<String> getErrors();
}
