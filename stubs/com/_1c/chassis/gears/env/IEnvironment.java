// Stand-in for the chassis gears host environment: the operating system and its architecture.
package com._1c.chassis.gears.env;

public interface IEnvironment {

    OsType getOsType();

    Architecture getOsArchitecture();
}
