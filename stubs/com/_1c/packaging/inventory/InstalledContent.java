// Stand-in for the packaging inventory library: what is recorded as installed for a product or component.
package com._1c.packaging.inventory;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.List;

/**
 * The files, shortcuts, URI schemes, macOS application bundles and PATH folders recorded for one owner
 * (a product, a component or the installer component).
 */
public final class InstalledContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<FileMeta> files;
    private final List<InstalledShortcut> shortcuts;
    private final List<String> uriSchemes;
    private final List<String> macosApplications;
    private final List<String> paths;

    /**
     * @param files             the files, by their path relative to the owner's folder
     * @param uriSchemes        the protocols of the registered URI schemes
     * @param macosApplications the absolute paths of the registered macOS application bundles
     * @param paths             the folders exported to PATH, relative to the owner's folder
     */
    public InstalledContent(List<FileMeta> files, List<InstalledShortcut> shortcuts, List<String> uriSchemes,
                            List<String> macosApplications, List<String> paths) {
        Preconditions.checkArgument(files != null && shortcuts != null && uriSchemes != null
                && macosApplications != null && paths != null, "content lists must not be null");
        this.files = List.copyOf(files);
        this.shortcuts = List.copyOf(shortcuts);
        this.uriSchemes = List.copyOf(uriSchemes);
        this.macosApplications = List.copyOf(macosApplications);
        this.paths = List.copyOf(paths);
    }

    public List<FileMeta> getFiles() {
        return files;
    }

    public List<InstalledShortcut> getShortcuts() {
        return shortcuts;
    }

    public List<String> getUriSchemes() {
        return uriSchemes;
    }

    public List<String> getMacosApplications() {
        return macosApplications;
    }

    public List<String> getPaths() {
        return paths;
    }
}
