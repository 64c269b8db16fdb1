// Stand-in for the packaging inventory library: an entity whose URI schemes are recorded.
package com._1c.packaging.inventory;

public interface IInstalledUriSchemesContainer {

    void forEachUriScheme(IInstalledUriSchemesVisitor visitor);
}
