package com._1c.installer.logic.session.install;

import com._1c.packaging.model.shared.ComponentKey;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Services of components to replace or remove are running, or their state is unknown.
 */
public interface IComponentServiceValidationFailure extends IPreconditionFailure {

    @Nonnull
    Map<ComponentKey, String> getComponentsWithRunningServices();

    @Nonnull
    Map<ComponentKey, String> getComponentsWithUnknownServiceStates();
}
