// Stand-in for the installer's chassis app support: an instance of a chassis app, by type and name, and its folder.
package com._1c.installer.chassis.app.support;

import java.nio.file.Path;

public final class ChassisAppInstanceInfo {

    private final String type;
    private final String name;
    private final Path location;

    public ChassisAppInstanceInfo(String type, String name, Path location) {
        this.type = type;
        this.name = name;
        this.location = location;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public Path getLocation() {
        return location;
    }
}
