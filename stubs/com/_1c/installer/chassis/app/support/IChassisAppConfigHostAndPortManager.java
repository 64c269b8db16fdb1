// Stand-in for the installer's chassis app support: the host and port in instance configurations; remembers what it changed.
package com._1c.installer.chassis.app.support;

import java.util.Optional;

public interface IChassisAppConfigHostAndPortManager {

    void update(ChassisAppInstanceInfo instance, String hostAndPortPath, ChassisAppConfigHostAndPort value);

    /**
     * Restores the values the updates of this manager replaced, last first.
     */
    void rollbackUpdate();

    Optional<ChassisAppConfigHostAndPort> read(ChassisAppInstanceInfo instance, String hostAndPortPath);
}
