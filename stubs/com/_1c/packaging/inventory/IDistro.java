// Stand-in for the packaging inventory library: the products recorded from one distribution.
package com._1c.packaging.inventory;

import com._1c.packaging.model.shared.DistroKey;

import java.util.Collection;

public interface IDistro {

    DistroKey getKey();

    Collection<IProduct> getProducts();
}
