// Stand-in for the packaging inventory library: a recorded product.
package com._1c.packaging.inventory;

import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.util.Collection;
import java.util.Optional;

public interface IProduct extends IInstalledFilesContainer, IInstalledShortcutsContainer,
        IInstalledUriSchemesContainer, IInstalledMacosApplicationsContainer {

    ProductKey getKey();

    String getName(String language);

    Collection<IComponent> getComponents();

    Optional<IComponent> findComponent(ComponentKey key);
}
