// Stand-in for the packaging model's product key: id, version and architecture.
package com._1c.packaging.model.shared;

import com._1c.chassis.gears.versions.SemanticVersion;

public final class ProductKey extends ArtifactKey {

    private static final long serialVersionUID = 1L;

    public ProductKey(String id, SemanticVersion version, Architecture architecture) {
        super(id, version, architecture);
    }
}
