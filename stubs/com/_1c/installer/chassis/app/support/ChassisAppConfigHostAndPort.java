// Stand-in for the installer's chassis app support: a host and port written to an instance configuration.
package com._1c.installer.chassis.app.support;

public final class ChassisAppConfigHostAndPort {

    private final String host;
    private final int port;

    public ChassisAppConfigHostAndPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
