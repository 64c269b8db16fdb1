// Stand-in for the packaging inventory library: the folders of installed products and components under the products home.
package com._1c.packaging.inventory;

import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;

public final class InstalledFilesLayout {

    private InstalledFilesLayout() {
    }

    /**
     * &lt;home&gt;/products/&lt;id&gt;/&lt;version&gt;-&lt;arch&gt;
     */
    public static Path getProductDir(Path productsHome, ProductKey key) {
        return productsHome.resolve("products").resolve(key.getId())
                .resolve(key.getVersion() + "-" + key.getArchitecture().getName());
    }

    /**
     * &lt;home&gt;/components/&lt;id&gt;/&lt;version&gt;-&lt;arch&gt;
     */
    public static Path getComponentDir(Path productsHome, ComponentKey key) {
        return productsHome.resolve("components").resolve(key.getId())
                .resolve(key.getVersion() + "-" + key.getArchitecture().getName());
    }
}
