// Stand-in for the installer's chassis app configuration of host and port: instance configurations kept in state files.
package com._1c.installer.chassis.app.support;

import com._1c.chassis.os.StandInState;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;
import java.util.Properties;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The configuration of an instance is {@code <state>/chassis/config/<type>/<name>.properties}; the host and port
 * are the value "host:port" under the key hostAndPortPath. Each update remembers the value it replaced (or its
 * absence) so that {@link #rollbackUpdate()} restores them, last first.
 */
public class LocalChassisAppConfigHostAndPortManager implements IChassisAppConfigHostAndPortManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalChassisAppConfigHostAndPortManager.class);

    private final Deque<Replaced> replaced = new ArrayDeque<>();

    @Override
    public synchronized void update(ChassisAppInstanceInfo instance, String hostAndPortPath,
                                    ChassisAppConfigHostAndPort value) {
        Preconditions.checkNotNull(hostAndPortPath, "hostAndPortPath");
        Preconditions.checkNotNull(value, "value");
        Path file = file(instance);
        Properties config = StandInState.readProperties(file);
        String previous = config.getProperty(hostAndPortPath);
        config.setProperty(hostAndPortPath, value.getHost() + ":" + value.getPort());
        StandInState.writeProperties(file, config);
        replaced.push(new Replaced(file, hostAndPortPath, previous));
        LOGGER.debug("{} of {} set to {}:{} (was {})", hostAndPortPath, file, value.getHost(), value.getPort(), previous);
    }

    /**
     * Restores every replaced value, last first; a failure does not stop the others and is thrown at the end.
     */
    @Override
    public synchronized void rollbackUpdate() {
        RuntimeException failure = null;
        while (!replaced.isEmpty()) {
            Replaced r = replaced.pop();
            try {
                Properties config = StandInState.readProperties(r.file);
                if (r.previous == null) {
                    config.remove(r.key);
                } else {
                    config.setProperty(r.key, r.previous);
                }
                StandInState.writeProperties(r.file, config);
                LOGGER.debug("{} of {} restored to {}", r.key, r.file, r.previous);
            } catch (RuntimeException e) {
                if (failure == null) {
                    failure = e;
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    @Override
    public synchronized Optional<ChassisAppConfigHostAndPort> read(ChassisAppInstanceInfo instance,
                                                                    String hostAndPortPath) {
        String value = StandInState.readProperties(file(instance)).getProperty(hostAndPortPath);
        if (value == null) {
            return Optional.empty();
        }
        int colon = value.lastIndexOf(':');
        try {
            Preconditions.checkState(colon > 0, "no port");
            return Optional.of(new ChassisAppConfigHostAndPort(value.substring(0, colon),
                    Integer.parseInt(value.substring(colon + 1))));
        } catch (IllegalStateException | NumberFormatException e) {
            throw new IllegalStateException("Invalid host and port at " + hostAndPortPath + ": " + value, e);
        }
    }

    private static Path file(ChassisAppInstanceInfo instance) {
        Preconditions.checkNotNull(instance, "instance");
        return StandInState.file("chassis", "config", instance.getType(), instance.getName() + ".properties");
    }

    /**
     * A value an update replaced; null when there was none.
     */
    private static final class Replaced {
        private final Path file;
        private final String key;
        private final String previous;

        Replaced(Path file, String key, @Nullable String previous) {
            this.file = file;
            this.key = key;
            this.previous = previous;
        }
    }
}
