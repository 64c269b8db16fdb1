// Stand-in for the installer's chassis app support: instances of chassis apps.
package com._1c.installer.chassis.app.support;

import java.nio.file.Path;
import java.util.Optional;

import javax.annotation.Nullable;

public interface IChassisAppInstanceManager {

    /**
     * @throws IllegalStateException when instances of this type cannot be kept
     */
    void validateInstanceDir(String type);

    /**
     * @return the instance when this call created it, empty when it existed
     */
    Optional<ChassisAppInstanceInfo> createIfNotExist(String type, String name, Path location, @Nullable String username);

    Optional<ChassisAppInstanceInfo> get(String type, String name, @Nullable String username);

    /**
     * @return true when the instance existed
     */
    boolean delete(String type, String name);
}
