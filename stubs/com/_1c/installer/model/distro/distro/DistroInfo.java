// Stand-in for the distribution model: a whole distribution, its installer component and its products.
package com._1c.installer.model.distro.distro;

import com._1c.installer.model.distro.product.DistroProductInfo;
import com._1c.packaging.model.shared.DistroKey;

import java.util.List;

public final class DistroInfo {

    private final DistroKey key;
    private final InstallerComponent installer;
    private final List<DistroProductInfo> products;

    public DistroInfo(DistroKey key, InstallerComponent installer, List<DistroProductInfo> products) {
        this.key = key;
        this.installer = installer;
        this.products = List.copyOf(products);
    }

    public DistroKey getKey() {
        return key;
    }

    public InstallerComponent getInstaller() {
        return installer;
    }

    public List<DistroProductInfo> getProducts() {
        return products;
    }
}
