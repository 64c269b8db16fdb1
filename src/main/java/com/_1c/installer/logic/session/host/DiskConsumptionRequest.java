/*
 * Carries the input of a disk-space estimate: the product installations asked for and the products
 * home they would go into. A Builder collects entries one call at a time. build freezes them into
 * an immutable request whose list is not changed by later builder calls.
 */
package com._1c.installer.logic.session.host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * The products to install into a products home, whose disk consumption is asked for.
 */
@Immutable
public final class DiskConsumptionRequest {

    private final List<ProductInstallationDiskParams> installs;
    private final Path productsHome;

    private DiskConsumptionRequest(List<ProductInstallationDiskParams> installs, Path productsHome) {
        // List.copyOf detaches the request from the builder's list and throws NullPointerException
        // if any params entry is null; insertion order and duplicates are kept.
        this.installs = List.copyOf(installs);
        this.productsHome = productsHome;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<ProductInstallationDiskParams> getInstalls() {
        return installs;
    }

    public Path getProductsHome() {
        return productsHome;
    }

    /**
     * Builds a request.
     */
    public static final class Builder {
        private final List<ProductInstallationDiskParams> installs = new ArrayList<>();
        private Path productsHome;

        public Builder requestInstall(ProductInstallationDiskParams params) {
            installs.add(params);
            return this;
        }

        public Builder setProductsHome(Path productsHome) {
            this.productsHome = productsHome;
            return this;
        }

        public DiskConsumptionRequest build() {
            return new DiskConsumptionRequest(installs, productsHome);
        }
    }
}
