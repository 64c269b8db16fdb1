// Stand-in for the packaging inventory library: the inventory cannot be read or written.
package com._1c.packaging.inventory;

public class InventoryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InventoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
