// Stand-in for the installer's distribution service: turns a manifest path ("bin/app", always with '/') into a relative path.
package com._1c.installer.distro.service;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class ManifestPaths {

    private ManifestPaths() {
    }

    public static Path toRelativePath(String manifestPath) {
        String trimmed = manifestPath.startsWith("/") ? manifestPath.substring(1) : manifestPath;
        return Paths.get("", trimmed.split("/"));
    }
}
