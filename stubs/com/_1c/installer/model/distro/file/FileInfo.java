// Stand-in for the distribution model: a payload file, by its manifest path such as "/bin/app".
package com._1c.installer.model.distro.file;

public final class FileInfo {

    private final String path;
    private final boolean executable;
    private final boolean modifiable;
    private final String sha1;

    public FileInfo(String path, boolean executable, boolean modifiable, String sha1) {
        this.path = path;
        this.executable = executable;
        this.modifiable = modifiable;
        this.sha1 = sha1;
    }

    public String getPath() {
        return path;
    }

    public boolean isExecutable() {
        return executable;
    }

    public boolean isModifiable() {
        return modifiable;
    }

    public String getSha1() {
        return sha1;
    }
}
