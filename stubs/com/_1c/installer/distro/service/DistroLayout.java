// Stand-in for the installer's distribution service: where payloads lie in a distribution folder.
package com._1c.installer.distro.service;

import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;

/**
 * A component's payload is "components/&lt;id&gt;-&lt;version&gt;-&lt;arch&gt;.jar" (entries under "data/") or the
 * folder of the same name without ".jar" (files under "data/"). A product's own files lie in
 * "products/&lt;id&gt;-&lt;version&gt;-&lt;arch&gt;/data/".
 */
public final class DistroLayout {

    private DistroLayout() {
    }

    public static Path getComponentArchiveLocation(Path darPath, ComponentKey key) {
        return darPath.resolve("components").resolve(name(key.getId(), key.getVersion(), key.getArchitecture()) + ".jar");
    }

    public static Path getUnpackedComponentDirLocation(Path darPath, ComponentKey key) {
        return darPath.resolve("components").resolve(name(key.getId(), key.getVersion(), key.getArchitecture()));
    }

    public static Path getUnpackedProductDirLocation(Path darPath, ProductKey key) {
        return darPath.resolve("products").resolve(name(key.getId(), key.getVersion(), key.getArchitecture()));
    }

    private static String name(String id, Object version, Object arch) {
        return id + "-" + version + "-" + arch;
    }
}
