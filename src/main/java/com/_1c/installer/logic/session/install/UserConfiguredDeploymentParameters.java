package com._1c.installer.logic.session.install;

import com._1c.packaging.model.shared.ComponentKey;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * What the user chose for the deployment of a product's components: hosts and ports, and whether their OS services
 * are created.
 */
@Immutable
public class UserConfiguredDeploymentParameters {

    /**
     * The host links point to when the user named none.
     */
    private static final String DEFAULT_HOST_FOR_LINK = "localhost";

    private final boolean serviceCreationDisabled;
    private final Map<ComponentKey, String> hosts;
    private final Map<ComponentKey, Integer> ports;

    public UserConfiguredDeploymentParameters(boolean serviceCreationDisabled, Map<ComponentKey, String> hosts,
                                              Map<ComponentKey, Integer> ports) {
        this.serviceCreationDisabled = serviceCreationDisabled;
        this.hosts = Map.copyOf(hosts);
        this.ports = Map.copyOf(ports);
    }

    public boolean isServiceCreationDisabled() {
        return serviceCreationDisabled;
    }

    /**
     * The host that links to the component use: the chosen host, or localhost when only a port was chosen.
     */
    @Nullable
    public String getComponentHostForLink(ComponentKey componentKey) {
        String host = hosts.get(componentKey);
        return host == null && ports.containsKey(componentKey) ? DEFAULT_HOST_FOR_LINK : host;
    }

    @Nullable
    public Integer getComponentPort(ComponentKey componentKey) {
        return ports.get(componentKey);
    }

    @Nullable
    public String getCustomComponentHost(ComponentKey componentKey) {
        return hosts.get(componentKey);
    }

    @Nullable
    public Integer getCustomComponentPort(ComponentKey componentKey) {
        return ports.get(componentKey);
    }
}
