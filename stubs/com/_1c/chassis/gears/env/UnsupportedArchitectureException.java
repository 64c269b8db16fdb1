// Stand-in for the chassis gears error raised for an architecture it does not know.
package com._1c.chassis.gears.env;

public class UnsupportedArchitectureException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UnsupportedArchitectureException(String message) {
        super(message);
    }
}
