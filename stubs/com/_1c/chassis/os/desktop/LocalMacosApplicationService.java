// Stand-in for the chassis OS library's macOS bundle registration: keeps the registered bundles in a state file.
package com._1c.chassis.os.desktop;

import com._1c.chassis.os.StandInState;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The registered bundles are the absolute normalized paths listed in {@code <state>/macos-applications.list}.
 */
public class LocalMacosApplicationService implements IMacosApplicationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalMacosApplicationService.class);

    @Override
    public synchronized void register(Path bundle) {
        List<String> bundles = StandInState.readLines(file());
        if (!bundles.contains(entry(bundle))) {
            bundles.add(entry(bundle));
            StandInState.writeLines(file(), bundles);
            LOGGER.debug("Application bundle {} registered", bundle);
        }
    }

    @Override
    public synchronized boolean unregister(Path bundle) {
        List<String> bundles = StandInState.readLines(file());
        if (!bundles.remove(entry(bundle))) {
            return false;
        }
        StandInState.writeLines(file(), bundles);
        LOGGER.debug("Application bundle {} unregistered", bundle);
        return true;
    }

    @Override
    public synchronized boolean isRegistered(Path bundle) {
        return StandInState.readLines(file()).contains(entry(bundle));
    }

    private static String entry(Path bundle) {
        Preconditions.checkNotNull(bundle, "bundle");
        return bundle.toAbsolutePath().normalize().toString();
    }

    private static Path file() {
        return StandInState.file("macos-applications.list");
    }
}
