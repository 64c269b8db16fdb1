/*
 * Decides, from the operating system type alone, whether desktop shortcuts apply.
 */
package com._1c.installer.logic.impl.session.gate.host;

import com._1c.chassis.gears.env.OsType;
import com.google.common.base.Preconditions;

/**
 * Desktop shortcuts are supported on Windows and Linux only.
 */
public final class HostShortcutsSupportRule {

    private HostShortcutsSupportRule() {
    }

    public static boolean areShortcutsSupported(OsType osType) {
        // A null type is rejected with IllegalArgumentException.
        Preconditions.checkArgument(osType != null, "osType must not be null");
        return osType == OsType.WINDOWS || osType == OsType.LINUX;
    }
}
