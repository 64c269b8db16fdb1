// Stand-in for the chassis gears file utilities: deletion with retries.
package com._1c.chassis.gears.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Deletes the file, trying up to {@code retries} times with {@code retryInterval} between tries. A missing
     * file counts as deleted. The last failure is thrown.
     */
    public static void delete(Path path, int retries, int retryInterval, TimeUnit unit) throws IOException {
        for (int attempt = 1; ; attempt++) {
            try {
                Files.deleteIfExists(path);
                return;
            } catch (IOException e) {
                if (attempt >= retries) {
                    throw e;
                }
            }
            try {
                unit.sleep(retryInterval);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("Interrupted while deleting " + path, e);
            }
        }
    }
}
