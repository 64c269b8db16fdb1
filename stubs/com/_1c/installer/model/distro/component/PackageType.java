// Stand-in for the distribution model: how a component's payload is shipped, a packed jar or an unpacked folder.
package com._1c.installer.model.distro.component;

public enum PackageType {
    PACKED, UNPACKED
}
