// Stand-in for the chassis OS library's PATH management: keeps the PATH entries in state files, never the real variable.
package com._1c.chassis.os.path;

import com._1c.chassis.os.StandInState;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * One list file per {@link PathType} ({@code <state>/path/system.list}, {@code user.list}) holding the folders, one
 * absolute normalized path a line.
 */
public class LocalPathManagement implements IPathManagement {

    @Override
    public synchronized void add(Path dir, PathType type, Consumer<String> log) {
        Preconditions.checkNotNull(type, "type");
        String entry = entry(dir);
        List<String> lines = StandInState.readLines(file(type));
        if (lines.contains(entry)) {
            log.accept(entry + " is already in the " + type + " PATH");
            return;
        }
        lines.add(entry);
        StandInState.writeLines(file(type), lines);
        log.accept("Added " + entry + " to the " + type + " PATH");
    }

    @Override
    public synchronized boolean remove(Path dir, PathType type, Consumer<String> log) {
        Preconditions.checkNotNull(type, "type");
        String entry = entry(dir);
        List<String> lines = StandInState.readLines(file(type));
        if (!lines.remove(entry)) {
            log.accept(entry + " is not in the " + type + " PATH");
            return false;
        }
        StandInState.writeLines(file(type), lines);
        log.accept("Removed " + entry + " from the " + type + " PATH");
        return true;
    }

    @Override
    public synchronized List<Path> getPaths(PathType type) {
        return StandInState.readLines(file(type)).stream().map(Path::of).collect(Collectors.toList());
    }

    private static String entry(Path dir) {
        Preconditions.checkNotNull(dir, "dir");
        return dir.toAbsolutePath().normalize().toString();
    }

    private static Path file(PathType type) {
        return StandInState.file("path", type.name().toLowerCase(Locale.ROOT) + ".list");
    }
}
