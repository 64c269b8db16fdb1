// Stand-in for the packaging inventory library: how a component is included; a SINGLETON has one version installed at a time.
package com._1c.packaging.inventory;

public enum InclusionType {
    SINGLETON, VERSIONED
}
