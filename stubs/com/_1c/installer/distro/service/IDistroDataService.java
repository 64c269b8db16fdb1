// Stand-in for the installer's distribution service: reads the distribution folder the session opened.
package com._1c.installer.distro.service;

import com._1c.installer.model.distro.distro.DistroInfo;
import com._1c.installer.model.distro.product.DistroComponentInfo;
import com._1c.installer.model.distro.product.DistroProductInfo;
import com._1c.packaging.model.shared.ProductKey;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.annotation.Nullable;

public interface IDistroDataService {

    /**
     * Reads the distribution in the folder; null forgets any open one.
     *
     * @throws IOException when the folder holds no readable distribution
     */
    void open(@Nullable Path distroDir) throws IOException;

    boolean isDistroExists();

    DistroInfo getDistroInfo();

    /**
     * The folder of the open distribution.
     */
    Path getDarPath();

    Set<ProductKey> findAbsentProducts(Set<ProductKey> keys);

    /**
     * @throws IllegalArgumentException when the distribution has no such product
     */
    DistroProductInfo getProduct(ProductKey key);

    Optional<DistroProductInfo> findProduct(ProductKey key);

    Set<DistroProductInfo> findDistroProductInfos(String id, String version, String arch);

    Set<DistroComponentInfo> findDistroComponentInfos(ProductKey productKey, String componentId, String version);

    /**
     * The entries of a component archive that lie under its "data/" folder.
     */
    Iterable<JarEntry> dataStream(JarFile archive) throws IOException;
}
