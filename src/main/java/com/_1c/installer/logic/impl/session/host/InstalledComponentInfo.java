package com._1c.installer.logic.impl.session.host;

import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * A component of a product installed on the target host.
 */
@Immutable
public final class InstalledComponentInfo {

    private final ProductKey productKey;
    private final ComponentKey key;
    private final String displayName;

    public InstalledComponentInfo(ProductKey productKey, ComponentKey key, String displayName) {
        Preconditions.checkArgument(productKey != null, "productKey must not be null");
        Preconditions.checkArgument(key != null, "key must not be null");
        this.productKey = productKey;
        this.key = key;
        this.displayName = displayName;
    }

    public ProductKey getProductKey() {
        return productKey;
    }

    public ComponentKey getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return displayName + " " + key;
    }
}
