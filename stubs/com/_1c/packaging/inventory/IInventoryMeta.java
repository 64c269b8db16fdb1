// Stand-in for the packaging inventory library: what one inventory version records.
package com._1c.packaging.inventory;

import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;
import java.util.stream.Stream;

public interface IInventoryMeta {

    IInventoryVersion getVersion();

    Path getProductsHome();

    Optional<IInstallerComponent> getInstallerComponent(Architecture architecture);

    boolean componentExists(ComponentKey key);

    Stream<IComponent> componentsStream();

    Stream<IProduct> productsStream();

    Collection<IDistro> getDistros();
}
