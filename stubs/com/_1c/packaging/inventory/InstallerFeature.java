// Stand-in for the packaging inventory library: the inventory features this installer build supports.
package com._1c.packaging.inventory;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public enum InstallerFeature {
    VERSIONED_METADATA("versioned-metadata"),
    FILE_SNAPSHOTS("file-snapshots"),
    COMPONENT_ATTRIBUTES("component-attributes");

    private final String name;

    InstallerFeature(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static Collection<InstallerFeature> getSupportedFeatures() {
        return List.copyOf(Arrays.asList(values()));
    }
}
