// Stand-in for the distribution model: a macOS application bundle, by its path relative to its owner's folder.
package com._1c.installer.model.distro.macos;

public final class MacosApplicationInfo {

    private final String path;

    public MacosApplicationInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
