// Stand-in for the distribution model: where a chassis app keeps its host and port in the instance configuration.
package com._1c.installer.model.distro.component;

public final class DeploymentInfo {

    private final String hostAndPortPath;

    public DeploymentInfo(String hostAndPortPath) {
        this.hostAndPortPath = hostAndPortPath;
    }

    public String getHostAndPortPath() {
        return hostAndPortPath;
    }
}
