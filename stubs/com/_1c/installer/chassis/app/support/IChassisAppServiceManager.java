// Stand-in for the installer's chassis app support: OS services of chassis app instances.
package com._1c.installer.chassis.app.support;

import com._1c.chassis.app.instance.operations.os.service.ServiceStatus;

import java.util.Optional;

public interface IChassisAppServiceManager {

    ServiceStatus getServiceStatus(String serviceName);

    /**
     * @return the created service
     * @throws IllegalStateException when a service of that name runs and the policy forbids stopping it
     */
    Optional<ChassisAppServiceInfo> create(ChassisAppServiceRequest request);

    void start(String serviceName);

    void stop(String serviceName);

    void delete(String serviceName);
}
