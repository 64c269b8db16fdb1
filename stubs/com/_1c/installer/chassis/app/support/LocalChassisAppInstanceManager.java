// Stand-in for the installer's chassis app instance manager: records instances in state files, creates no real instance.
package com._1c.installer.chassis.app.support;

import com._1c.chassis.os.StandInState;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance is the file {@code <state>/chassis/instances/<type>/<name>.properties} holding its {@code location}
 * and {@code username}. Instances are found by type and name; the username is recorded, not used for lookups.
 */
public class LocalChassisAppInstanceManager implements IChassisAppInstanceManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalChassisAppInstanceManager.class);

    @Override
    public synchronized void validateInstanceDir(String type) {
        Path dir = StandInState.file("chassis", "instances", type);
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new IllegalStateException("The instance folder " + dir + " cannot be created", e);
        }
        if (!Files.isDirectory(dir) || !Files.isWritable(dir)) {
            throw new IllegalStateException("The instance folder " + dir + " is not writable");
        }
    }

    @Override
    public synchronized Optional<ChassisAppInstanceInfo> createIfNotExist(String type, String name, Path location,
                                                                       @Nullable String username) {
        Preconditions.checkNotNull(location, "location");
        Path file = file(type, name);
        if (Files.exists(file)) {
            return Optional.empty();
        }
        Properties properties = new Properties();
        properties.setProperty("location", location.toString());
        if (username != null) {
            properties.setProperty("username", username);
        }
        StandInState.writeProperties(file, properties);
        LOGGER.debug("Instance {}/{} created at {}", type, name, location);
        return Optional.of(new ChassisAppInstanceInfo(type, name, location));
    }

    @Override
    public synchronized Optional<ChassisAppInstanceInfo> get(String type, String name, @Nullable String username) {
        Path file = file(type, name);
        if (!Files.exists(file)) {
            return Optional.empty();
        }
        String location = StandInState.readProperties(file).getProperty("location");
        Preconditions.checkState(location != null, "The instance file %s has no location", file);
        return Optional.of(new ChassisAppInstanceInfo(type, name, Path.of(location)));
    }

    @Override
    public synchronized boolean delete(String type, String name) {
        try {
            boolean existed = Files.deleteIfExists(file(type, name));
            if (existed) {
                LOGGER.debug("Instance {}/{} deleted", type, name);
            }
            return existed;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Path file(String type, String name) {
        return StandInState.file("chassis", "instances", type, name + ".properties");
    }
}
