// Stand-in for the packaging model's distribution key: the id and version of a distribution.
package com._1c.packaging.model.shared;

import com._1c.chassis.gears.versions.SemanticVersion;

import java.io.Serializable;
import java.util.Objects;

/**
 * Value key pairing a non-null id and version; equality, hashing and text form use both.
 */
public final class DistroKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final SemanticVersion version;

    public DistroKey(String id, SemanticVersion version) {
        this.id = Objects.requireNonNull(id);
        this.version = Objects.requireNonNull(version);
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DistroKey && id.equals(((DistroKey) o).id) && version.equals(((DistroKey) o).version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, version);
    }

    @Override
    public String toString() {
        return id + ":" + version;
    }
}
