/*
 * Decides, from the operating system type alone, whether macOS application bundles can be
 * registered.
 */
package com._1c.installer.logic.impl.session.gate.host;

import com._1c.chassis.gears.env.OsType;
import com.google.common.base.Preconditions;

/**
 * macOS application bundles can be registered on macOS only.
 */
public final class HostMacosApplicationsSupportRule {

    private HostMacosApplicationsSupportRule() {
    }

    public static boolean areMacosApplicationsSupported(OsType osType) {
        // A null type is rejected with IllegalArgumentException.
        Preconditions.checkArgument(osType != null, "osType must not be null");
        return osType == OsType.MAC_OS;
    }
}
