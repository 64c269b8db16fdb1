// Stand-in for the packaging inventory library: visits recorded URI schemes.
package com._1c.packaging.inventory;

@FunctionalInterface
public interface IInstalledUriSchemesVisitor {

    void visit(String protocol);
}
