// Stand-in for the chassis OS library: a hardware figure cannot be read.
package com._1c.chassis.os.hw;

public class HardwareProfileException extends Exception {

    private static final long serialVersionUID = 1L;

    public HardwareProfileException(String message) {
        super(message);
    }

    public HardwareProfileException(String message, Throwable cause) {
        super(message, cause);
    }
}
