package com._1c.installer.logic.impl.session.host;

import javax.annotation.concurrent.Immutable;

/**
 * A product installed on the target host, as the steps name it.
 */
@Immutable
public final class InstalledProductInfo {

    private final String displayName;

    public InstalledProductInfo(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
