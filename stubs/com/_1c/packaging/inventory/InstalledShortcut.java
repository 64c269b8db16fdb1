// Stand-in for the packaging inventory library: a recorded shortcut, by its known folder and path in it.
package com._1c.packaging.inventory;

import com.google.common.base.Preconditions;

import java.io.Serializable;

/**
 * A shortcut recorded for a product or component: the known folder it lies in and its path relative to that folder.
 */
public final class InstalledShortcut implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String knownFolder;
    private final String relativePath;

    public InstalledShortcut(String knownFolder, String relativePath) {
        Preconditions.checkArgument(relativePath != null, "relativePath must not be null");
        this.knownFolder = knownFolder;
        this.relativePath = relativePath;
    }

    public String getKnownFolder() {
        return knownFolder;
    }

    public String getRelativePath() {
        return relativePath;
    }
}
