// Stand-in for the packaging model: what product and component keys share, an id, a version and an architecture.
package com._1c.packaging.model.shared;

import com._1c.chassis.gears.versions.SemanticVersion;

import java.io.Serializable;
import java.util.Objects;

/**
 * Keys of the same class are equal when their id, version and architecture are.
 */
public abstract class ArtifactKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final SemanticVersion version;
    private final Architecture architecture;

    ArtifactKey(String id, SemanticVersion version, Architecture architecture) {
        this.id = Objects.requireNonNull(id);
        this.version = Objects.requireNonNull(version);
        this.architecture = Objects.requireNonNull(architecture);
    }

    public String getId() {
        return id;
    }

    public SemanticVersion getVersion() {
        return version;
    }

    public Architecture getArchitecture() {
        return architecture;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        ArtifactKey that = (ArtifactKey) o;
        return id.equals(that.id) && version.equals(that.version) && architecture == that.architecture;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, version, architecture);
    }

    @Override
    public String toString() {
        return id + ":" + version + ":" + architecture;
    }
}
