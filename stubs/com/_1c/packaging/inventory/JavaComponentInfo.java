// Stand-in for the packaging inventory library: the components that install a Java runtime, by component id.
package com._1c.packaging.inventory;

import java.util.Arrays;
import java.util.Optional;

public enum JavaComponentInfo {
    JRE("jre"),
    JDK("jdk");

    private final String componentId;

    JavaComponentInfo(String componentId) {
        this.componentId = componentId;
    }

    public static Optional<JavaComponentInfo> findByComponentId(String componentId) {
        return Arrays.stream(values()).filter(j -> j.componentId.equals(componentId)).findFirst();
    }
}
