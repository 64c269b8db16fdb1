// Stand-in for the packaging inventory library: the common part of the recorded products and components.
package com._1c.packaging.inventory;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A recorded entity with installed content: visits its files, shortcuts, URI schemes and macOS applications.
 */
abstract class InstalledEntity implements Serializable, IInstalledFilesContainer, IInstalledShortcutsContainer,
        IInstalledUriSchemesContainer, IInstalledMacosApplicationsContainer {

    private static final long serialVersionUID = 1L;

    final InstalledContent content;

    InstalledEntity(InstalledContent content) {
        Preconditions.checkArgument(content != null, "content must not be null");
        this.content = content;
    }

    @Override
    public void snapshotActionUninterruptibly(SnapshotAction action) {
        content.getFiles().forEach(meta -> action.accept(meta.getPath(), meta));
    }

    @Override
    public boolean hasShortcuts() {
        return !content.getShortcuts().isEmpty();
    }

    @Override
    public void forEachShortcut(IInstalledShortcutsVisitor visitor) {
        content.getShortcuts().forEach(s -> visitor.visit(s.getKnownFolder(), s.getRelativePath()));
    }

    @Override
    public void forEachUriScheme(IInstalledUriSchemesVisitor visitor) {
        content.getUriSchemes().forEach(visitor::visit);
    }

    @Override
    public void forEachMacosApplication(IInstalledMacosApplicationsVisitor visitor) {
        content.getMacosApplications().forEach(visitor::visit);
    }

    /**
     * The PATH folders, relative to the owner's folder.
     */
    List<Path> paths() {
        return content.getPaths().stream().map(p -> Paths.get(p)).collect(Collectors.toList());
    }
}
