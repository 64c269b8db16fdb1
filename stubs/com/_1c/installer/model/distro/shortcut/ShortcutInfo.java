// Stand-in for the distribution model: a desktop shortcut, its path in a known folder and its target in its owner's folder; both may hold #{...} parameters.
package com._1c.installer.model.distro.shortcut;

public final class ShortcutInfo {

    private final String knownFolder;
    private final String path;
    private final String target;

    public ShortcutInfo(String knownFolder, String path, String target) {
        this.knownFolder = knownFolder;
        this.path = path;
        this.target = target;
    }

    public String getKnownFolder() {
        return knownFolder;
    }

    public String getPath() {
        return path;
    }

    public String getTarget() {
        return target;
    }
}
