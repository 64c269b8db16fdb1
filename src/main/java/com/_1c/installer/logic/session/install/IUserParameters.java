package com._1c.installer.logic.session.install;

import javax.annotation.Nullable;

/**
 * The OS user a product's services run as.
 */
public interface IUserParameters {

    enum UserAction {
        CREATE, UPDATE
    }

    UserAction getAction();

    String getName();

    @Nullable
    String getDescription();

    String getPassword();
}
