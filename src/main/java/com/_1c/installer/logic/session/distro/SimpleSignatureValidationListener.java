package com._1c.installer.logic.session.distro;

import com._1c.installer.model.distro.product.DistroProductInfo;

/**
 * Hears the signature checks of the products of a distribution; every method does nothing here.
 */
public class SimpleSignatureValidationListener {

    /**
     * A component archive of the product is unsigned or its signature is invalid.
     */
    public void onProductWarning(DistroProductInfo info) {
    }

    public void onProductOk(DistroProductInfo info) {
    }

    /**
     * Every product checked was OK.
     */
    public void onAllEntitiesOk() {
    }
}
