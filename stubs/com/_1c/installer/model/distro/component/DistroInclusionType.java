// Stand-in for the distribution model: how a component is included; a SINGLETON replaces its other versions.
package com._1c.installer.model.distro.component;

public enum DistroInclusionType {
    SINGLETON, VERSIONED
}
