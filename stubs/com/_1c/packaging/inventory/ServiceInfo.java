// Stand-in for the packaging inventory library: a recorded OS service of a component.
package com._1c.packaging.inventory;

import java.io.Serializable;

public final class ServiceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    public ServiceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
