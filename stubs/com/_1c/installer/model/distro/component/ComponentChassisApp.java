// Stand-in for the distribution model: a component that runs as a chassis app, with its services.
package com._1c.installer.model.distro.component;

import java.util.List;

import javax.annotation.Nullable;

public final class ComponentChassisApp {

    private final List<ComponentService> services;
    private final DeploymentInfo deploymentInfo;

    public ComponentChassisApp(List<ComponentService> services, @Nullable DeploymentInfo deploymentInfo) {
        this.services = List.copyOf(services);
        this.deploymentInfo = deploymentInfo;
    }

    public List<ComponentService> getServices() {
        return services;
    }

    @Nullable
    public DeploymentInfo getDeploymentInfo() {
        return deploymentInfo;
    }
}
