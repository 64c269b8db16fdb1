// Stand-in for the packaging inventory library: the recorded installer component of one architecture.
package com._1c.packaging.inventory;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.List;

/**
 * The installer component as the inventory records it: its key and installed content.
 */
public final class InstalledInstallerComponent extends InstalledEntity implements IInstallerComponent {

    private static final long serialVersionUID = 1L;

    private final ComponentKey key;

    public InstalledInstallerComponent(ComponentKey key, InstalledContent content) {
        super(content);
        Preconditions.checkArgument(key != null, "key must not be null");
        this.key = key;
    }

    @Override
    public ComponentKey getKey() {
        return key;
    }

    @Override
    public SemanticVersion getVersion() {
        return key.getVersion();
    }

    @Override
    public Architecture getArch() {
        return key.getArchitecture();
    }

    @Override
    public List<Path> getPaths() {
        return paths();
    }
}
