// Stand-in for the chassis OS library: desktop integration, shortcuts in known folders and URI scheme handlers.
package com._1c.chassis.os.desktop;

import java.nio.file.Path;
import java.util.Optional;

public interface IOsDesktopService {

    void createShortcut(String knownFolder, String relativePath, Path target);

    /**
     * @return true when the shortcut existed
     */
    boolean deleteShortcut(String knownFolder, String relativePath);

    Optional<Path> findShortcutTarget(String knownFolder, String relativePath);

    void registerUriScheme(String protocol, String command);

    /**
     * @return true when the scheme was registered
     */
    boolean unregisterUriScheme(String protocol);

    Optional<String> findUriSchemeCommand(String protocol);
}
