// Stand-in for the installer's logging module: the one logging configuration of the program; slf4j-simple needs none.
package com._1c.installer.logging;

public final class LoggingConfigurator {

    private static final LoggingConfigurator INSTANCE = new LoggingConfigurator();

    private LoggingConfigurator() {
    }

    public static LoggingConfigurator getInstance() {
        return INSTANCE;
    }
}
