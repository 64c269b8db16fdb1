// Stand-in for the packaging inventory library: a recorded file, its SHA-1 and whether the user may change it.
package com._1c.packaging.inventory;

import java.io.Serializable;

public final class FileMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String path;
    private final String sha1;
    private final boolean modifiable;

    public FileMeta(String path, String sha1, boolean modifiable) {
        this.path = path;
        this.sha1 = sha1;
        this.modifiable = modifiable;
    }

    public String getPath() {
        return path;
    }

    public String getSha1() {
        return sha1;
    }

    public boolean isModifiable() {
        return modifiable;
    }
}
