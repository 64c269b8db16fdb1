// Stand-in for the installer's chassis app support: an OS service created for a chassis app instance.
package com._1c.installer.chassis.app.support;

public final class ChassisAppServiceInfo {

    private final String name;

    public ChassisAppServiceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
