// Stand-in for the packaging model's component key: id, version and architecture.
package com._1c.packaging.model.shared;

import com._1c.chassis.gears.versions.SemanticVersion;

public final class ComponentKey extends ArtifactKey {

    private static final long serialVersionUID = 1L;

    public ComponentKey(String id, SemanticVersion version, Architecture architecture) {
        super(id, version, architecture);
    }
}
