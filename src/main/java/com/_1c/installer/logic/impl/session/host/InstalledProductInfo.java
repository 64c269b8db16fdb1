package com._1c.installer.logic.impl.session.host;

import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * A product installed on the target host.
 */
@Immutable
public final class InstalledProductInfo {

    private final ProductKey key;
    private final String displayName;

    public InstalledProductInfo(ProductKey key, String displayName) {
        Preconditions.checkArgument(key != null, "key must not be null");
        this.key = key;
        this.displayName = displayName;
    }

    public ProductKey getKey() {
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
