package com._1c.installer.logic.impl.session.host;

import javax.annotation.concurrent.Immutable;

/**
 * A component of a product installed on the target host, as the steps name it.
 */
@Immutable
public final class InstalledComponentInfo {

    private final String displayName;

    public InstalledComponentInfo(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
