package com._1c.installer.logic.session.install;

import com._1c.packaging.model.shared.ProductKey;

import javax.annotation.Nonnull;

/**
 * The OS user a product asks for cannot be created or updated.
 */
public interface IUserActionsValidationFailure extends IPreconditionFailure {

    @Nonnull
    ProductKey getProductKey();
}
