// Stand-in for the packaging model's component key: id, version and architecture.
package com._1c.packaging.model.shared;

import com._1c.chassis.gears.versions.SemanticVersion;

import java.io.Serializable;
import java.util.Objects;

public final class ComponentKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final SemanticVersion version;
    private final Architecture architecture;

    public ComponentKey(String id, SemanticVersion version, Architecture architecture) {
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
        if (!(o instanceof ComponentKey)) {
            return false;
        }
        ComponentKey that = (ComponentKey) o;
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
