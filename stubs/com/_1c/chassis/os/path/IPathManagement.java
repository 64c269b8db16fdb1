// Stand-in for the chassis OS library: the PATH environment variable.
package com._1c.chassis.os.path;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

public interface IPathManagement {

    enum PathType {
        SYSTEM, USER
    }

    /**
     * Appends the folder unless PATH holds it; the log receives what was done.
     */
    void add(Path dir, PathType type, Consumer<String> log);

    /**
     * @return true when PATH held the folder and it was removed
     */
    boolean remove(Path dir, PathType type, Consumer<String> log);

    List<Path> getPaths(PathType type);
}
