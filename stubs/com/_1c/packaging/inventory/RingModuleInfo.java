// Stand-in for the packaging inventory library: a recorded ring module of a component.
package com._1c.packaging.inventory;

import java.io.Serializable;

public final class RingModuleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public RingModuleInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
