// Stand-in for the chassis gears operating system type.
package com._1c.chassis.gears.env;

public enum OsType {
    WINDOWS, LINUX, MAC_OS
}
