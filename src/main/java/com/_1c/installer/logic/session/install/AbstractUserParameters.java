/*
 * Holds the action, name, description and password shared by the Windows and Linux user
 * parameters, which pass them up through this constructor.
 */
package com._1c.installer.logic.session.install;

import com.google.common.base.Preconditions;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The common part of the OS-specific user parameters.
 */
@Immutable
abstract class AbstractUserParameters implements IUserParameters {

    private final UserAction action;
    private final String name;
    private final String description;
    private final String password;

    /**
     * Action and name are required: a null for either throws IllegalArgumentException before any
     * field is set. Description may be null, and password is stored as given without a check.
     */
    AbstractUserParameters(UserAction action, String name, @Nullable String description, String password) {
        Preconditions.checkArgument(action != null, "action must not be null");
        Preconditions.checkArgument(name != null, "name must not be null");
        this.action = action;
        this.name = name;
        this.description = description;
        this.password = password;
    }

    @Override
    public UserAction getAction() {
        return action;
    }

    @Override
    public String getName() {
        return name;
    }

    @Nullable
    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getPassword() {
        return password;
    }
}
