/*
 * Adds to the common user parameters the primary group and the extra groups a Linux service user
 * is given.
 */
package com._1c.installer.logic.session.install;

import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A Linux user for a product's services, with its primary and additional groups.
 */
@Immutable
public class LinuxUserParameters extends AbstractUserParameters {

    private final String primaryGroup;
    private final Set<String> additionalGroups;

    public LinuxUserParameters(UserAction action, String name, @Nullable String description, String password,
                               String primaryGroup, Set<String> additionalGroups) {
        super(action, name, description, password);
        // Runs after the common checks in the superclass, so a null action or name fails first; a
        // null primary group then throws IllegalArgumentException.
        Preconditions.checkArgument(primaryGroup != null, "primaryGroup must not be null");
        this.primaryGroup = primaryGroup;
        // Set.copyOf throws NullPointerException on a null set or a null group name.
        this.additionalGroups = Set.copyOf(additionalGroups);
    }

    /**
     * Exactly one of isCreate and isUpdate is true, since the action is non-null and UserAction
     * has only CREATE and UPDATE.
     */
    public boolean isCreate() {
        return getAction() == UserAction.CREATE;
    }

    public boolean isUpdate() {
        return getAction() == UserAction.UPDATE;
    }

    public String getPrimaryGroup() {
        return primaryGroup;
    }

    public Set<String> getAdditionalGroups() {
        return additionalGroups;
    }
}
