// Stand-in for the chassis OS library: registration of macOS application bundles with the system.
package com._1c.chassis.os.desktop;

import java.nio.file.Path;

public interface IMacosApplicationService {

    void register(Path bundle);

    /**
     * @return true when the bundle was registered
     */
    boolean unregister(Path bundle);

    boolean isRegistered(Path bundle);
}
