// Stand-in for the chassis gears host environment implementation: the real OS type and architecture, the OS type overridable.
package com._1c.chassis.gears.env;

import java.util.Locale;

/**
 * Reports the operating system from the system property {@value #OS_TYPE_PROPERTY} (LINUX, WINDOWS or MAC_OS) when
 * set, else from {@code os.name}; the architecture from {@code os.arch}.
 */
public class LocalEnvironment implements IEnvironment {

    public static final String OS_TYPE_PROPERTY = "installer.os.type";

    @Override
    public OsType getOsType() {
        String forced = System.getProperty(OS_TYPE_PROPERTY);
        if (forced != null && !forced.isBlank()) {
            try {
                return OsType.valueOf(forced.trim().toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException("Unknown OS type in " + OS_TYPE_PROPERTY + ": " + forced, e);
            }
        }
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.startsWith("windows")) {
            return OsType.WINDOWS;
        }
        if (name.startsWith("mac") || name.startsWith("darwin")) {
            return OsType.MAC_OS;
        }
        if (name.startsWith("linux")) {
            return OsType.LINUX;
        }
        throw new IllegalStateException("Unsupported operating system: " + System.getProperty("os.name"));
    }

    @Override
    public Architecture getOsArchitecture() {
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);
        switch (arch) {
            case "amd64":
            case "x86_64":
                return Architecture.X86_64;
            case "x86":
            case "i386":
            case "i486":
            case "i586":
            case "i686":
                return Architecture.X86;
            case "aarch64":
            case "arm64":
                return Architecture.AARCH64;
            default:
                throw new UnsupportedArchitectureException("Unsupported processor architecture: " + arch);
        }
    }
}
