// Stand-in for the distribution model: a URI scheme and the command, relative to its owner's folder, that handles it.
package com._1c.installer.model.distro.urischeme;

public final class UriSchemeInfo {

    private final String protocol;
    private final String command;

    public UriSchemeInfo(String protocol, String command) {
        this.protocol = protocol;
        this.command = command;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getCommand() {
        return command;
    }
}
