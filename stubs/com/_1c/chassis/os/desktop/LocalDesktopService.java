// Stand-in for the chassis OS library's desktop service: shortcuts and URI schemes kept in state files, never on the real desktop.
package com._1c.chassis.os.desktop;

import com._1c.chassis.os.StandInState;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A shortcut is the file {@code <state>/shortcuts/<knownFolder>/<relativePath>} whose content is the target path;
 * URI schemes are the properties file {@code <state>/uri-schemes.properties} (protocol = command).
 */
public class LocalDesktopService implements IOsDesktopService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalDesktopService.class);

    @Override
    public synchronized void createShortcut(String knownFolder, String relativePath, Path target) {
        Preconditions.checkNotNull(target, "target");
        Path file = shortcutFile(knownFolder, relativePath);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, target.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create the shortcut " + file, e);
        }
        LOGGER.debug("Shortcut {} -> {} created", file, target);
    }

    @Override
    public synchronized boolean deleteShortcut(String knownFolder, String relativePath) {
        Path folder = StandInState.file("shortcuts", knownFolder);
        Path file = shortcutFile(knownFolder, relativePath);
        try {
            if (!Files.deleteIfExists(file)) {
                return false;
            }
            for (Path dir = file.getParent(); !dir.equals(folder) && isEmptyDir(dir); dir = dir.getParent()) {
                Files.delete(dir);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot delete the shortcut " + file, e);
        }
        LOGGER.debug("Shortcut {} deleted", file);
        return true;
    }

    @Override
    public synchronized Optional<Path> findShortcutTarget(String knownFolder, String relativePath) {
        Path file = shortcutFile(knownFolder, relativePath);
        try {
            return Files.isRegularFile(file) ? Optional.of(Path.of(Files.readString(file, StandardCharsets.UTF_8)))
                    : Optional.empty();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the shortcut " + file, e);
        }
    }

    @Override
    public synchronized void registerUriScheme(String protocol, String command) {
        Preconditions.checkArgument(protocol != null && !protocol.isEmpty(), "protocol must not be empty");
        Preconditions.checkNotNull(command, "command");
        Properties schemes = StandInState.readProperties(schemesFile());
        schemes.setProperty(protocol, command);
        StandInState.writeProperties(schemesFile(), schemes);
        LOGGER.debug("URI scheme {} registered with {}", protocol, command);
    }

    @Override
    public synchronized boolean unregisterUriScheme(String protocol) {
        Properties schemes = StandInState.readProperties(schemesFile());
        if (schemes.remove(protocol) == null) {
            return false;
        }
        StandInState.writeProperties(schemesFile(), schemes);
        LOGGER.debug("URI scheme {} unregistered", protocol);
        return true;
    }

    @Override
    public synchronized Optional<String> findUriSchemeCommand(String protocol) {
        return Optional.ofNullable(StandInState.readProperties(schemesFile()).getProperty(protocol));
    }

    private static Path shortcutFile(String knownFolder, String relativePath) {
        Preconditions.checkArgument(relativePath != null && !relativePath.isEmpty(), "relativePath must not be empty");
        Path folder = StandInState.file("shortcuts", knownFolder);
        Path file = folder.resolve(relativePath).normalize();
        Preconditions.checkArgument(file.startsWith(folder) && !file.equals(folder),
                "The shortcut %s is outside its known folder", relativePath);
        return file;
    }

    private static boolean isEmptyDir(Path dir) throws IOException {
        try (var children = Files.list(dir)) {
            return children.findAny().isEmpty();
        }
    }

    private static Path schemesFile() {
        return StandInState.file("uri-schemes.properties");
    }
}
