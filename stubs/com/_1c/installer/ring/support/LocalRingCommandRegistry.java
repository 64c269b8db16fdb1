// Stand-in for the installer's ring command registry: registered ring modules kept in a state file.
package com._1c.installer.ring.support;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.chassis.os.StandInState;
import com._1c.packaging.model.shared.Architecture;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each module is a line {@code name<TAB>architecture<TAB>version<TAB>location} of {@code <state>/ring-modules.list};
 * versions compare as versions, so "1.0" and "1.0.0" name the same module.
 */
public class LocalRingCommandRegistry implements IRingCommandRegistry {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalRingCommandRegistry.class);

    @Override
    public synchronized void registerModule(String name, Architecture architecture, SemanticVersion version,
                                            Path location) {
        Preconditions.checkNotNull(location, "location");
        List<String> lines = StandInState.readLines(file());
        lines.removeIf(line -> matches(line, name, architecture, version));
        lines.add(String.join("\t", name, architecture.getName(), version.toString(), location.toString()));
        StandInState.writeLines(file(), lines);
        LOGGER.debug("Ring module {} {} {} registered at {}", name, architecture, version, location);
    }

    @Override
    public synchronized boolean unregisterModule(String name, Architecture architecture, SemanticVersion version) {
        List<String> lines = StandInState.readLines(file());
        if (!lines.removeIf(line -> matches(line, name, architecture, version))) {
            return false;
        }
        StandInState.writeLines(file(), lines);
        LOGGER.debug("Ring module {} {} {} unregistered", name, architecture, version);
        return true;
    }

    @Override
    public synchronized boolean isModuleRegistered(String name, Architecture architecture, SemanticVersion version) {
        return StandInState.readLines(file()).stream().anyMatch(line -> matches(line, name, architecture, version));
    }

    private static boolean matches(String line, String name, Architecture architecture, SemanticVersion version) {
        Preconditions.checkArgument(name != null && !name.isEmpty() && name.indexOf('\t') < 0 && name.indexOf('\n') < 0,
                "Invalid module name: %s", name);
        Preconditions.checkNotNull(architecture, "architecture");
        Preconditions.checkNotNull(version, "version");
        String[] fields = line.split("\t", 4);
        return fields.length == 4 && fields[0].equals(name) && fields[1].equals(architecture.getName())
                && SemanticVersion.parse(fields[2]).equals(version);
    }

    private static Path file() {
        return StandInState.file("ring-modules.list");
    }
}
