/*
 * Windows service user parameters: only the common action, name, description and password, with
 * the null checks of the shared constructor.
 */
package com._1c.installer.logic.session.install;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A Windows user for a product's services.
 */
@Immutable
public class WindowsUserParameters extends AbstractUserParameters {

    public WindowsUserParameters(UserAction action, String name, @Nullable String description, String password) {
        super(action, name, description, password);
    }
}
