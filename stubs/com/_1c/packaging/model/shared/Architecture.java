// Stand-in for the packaging model's architecture of a product or component.
package com._1c.packaging.model.shared;

import javax.annotation.Nullable;

public enum Architecture {
    X86("x86"), X86_64("x86_64"), AARCH64("aarch64"), ANYARCH("anyarch");

    private final String name;

    Architecture(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The host architecture this one runs on; null for ANYARCH, which runs on any.
     */
    @Nullable
    public com._1c.chassis.gears.env.Architecture toGears() {
        switch (this) {
            case X86:
                return com._1c.chassis.gears.env.Architecture.X86;
            case X86_64:
                return com._1c.chassis.gears.env.Architecture.X86_64;
            case AARCH64:
                return com._1c.chassis.gears.env.Architecture.AARCH64;
            default:
                return null;
        }
    }

    public static Architecture fromName(String name) {
        for (Architecture a : values()) {
            if (a.name.equalsIgnoreCase(name) || a.name().equalsIgnoreCase(name)) {
                return a;
            }
        }
        throw new IllegalArgumentException("Unknown architecture: " + name);
    }

    public static Architecture fromGears(com._1c.chassis.gears.env.Architecture architecture) {
        return valueOf(architecture.name());
    }

    @Override
    public String toString() {
        return name;
    }
}
