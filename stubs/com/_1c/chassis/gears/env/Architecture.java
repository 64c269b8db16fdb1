// Stand-in for the chassis gears processor architecture of a host.
package com._1c.chassis.gears.env;

public enum Architecture {
    X86, X86_64, AARCH64
}
