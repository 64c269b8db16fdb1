// Stand-in for the installer's chassis app service manager: OS services recorded in state files, no real service is made or run.
package com._1c.installer.chassis.app.support;

import com._1c.chassis.app.instance.operations.os.service.ServiceStatus;
import com._1c.chassis.os.StandInState;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service is the file {@code <state>/chassis/services/<name>.properties} holding what it was created with and its
 * {@code status} (RUNNING or STOPPED). The password is kept only as its SHA-256.
 */
public class LocalChassisAppServiceManager implements IChassisAppServiceManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalChassisAppServiceManager.class);

    @Override
    public synchronized ServiceStatus getServiceStatus(String serviceName) {
        Path file = file(serviceName);
        if (!Files.exists(file)) {
            return ServiceStatus.ABSENT;
        }
        try {
            String status = StandInState.readProperties(file).getProperty("status");
            return ServiceStatus.RUNNING.name().equals(status) ? ServiceStatus.RUNNING
                    : ServiceStatus.STOPPED.name().equals(status) ? ServiceStatus.STOPPED : ServiceStatus.UNDETERMINED;
        } catch (UncheckedIOException | IllegalArgumentException e) {
            LOGGER.warn("The state of the service {} cannot be read", serviceName, e);
            return ServiceStatus.UNDETERMINED;
        }
    }

    @Override
    public synchronized Optional<ChassisAppServiceInfo> create(ChassisAppServiceRequest request) {
        Preconditions.checkNotNull(request, "request");
        String name = request.getServiceName();
        ServiceStatus status = getServiceStatus(name);
        if (status == ServiceStatus.RUNNING || status == ServiceStatus.UNDETERMINED) {
            Preconditions.checkState(
                    request.getExistingServicePolicy() == ChassisAppServiceRequest.ExistingServicePolicy.RE_CREATE_TRY_TO_STOP,
                    "The service %s exists and is not stopped: %s", name, status);
            if (status == ServiceStatus.RUNNING) {
                LOGGER.info("Stopping the existing service {} to re-create it", name);
                setStatus(name, ServiceStatus.STOPPED);
            }
        }
        Properties properties = new Properties();
        put(properties, "launcher", request.getLauncherName());
        put(properties, "componentType", request.getComponentType());
        put(properties, "componentLocation", request.getComponentLocation());
        put(properties, "instanceName", request.getInstanceName());
        put(properties, "instanceLocation", request.getInstanceLocation());
        put(properties, "javaOpts", request.getJavaOpts());
        put(properties, "description", request.getDescription());
        put(properties, "username", request.getUsername());
        put(properties, "passwordSha256", request.getPassword() == null ? null : StandInState.sha256(request.getPassword()));
        properties.setProperty("status", (request.isStopped() ? ServiceStatus.STOPPED : ServiceStatus.RUNNING).name());
        StandInState.writeProperties(file(name), properties);
        LOGGER.debug("Service {} {}created, {}", name, status == ServiceStatus.ABSENT ? "" : "re-",
                properties.getProperty("status"));
        return Optional.of(new ChassisAppServiceInfo(name));
    }

    @Override
    public synchronized void start(String serviceName) {
        setStatus(serviceName, ServiceStatus.RUNNING);
    }

    /**
     * Stopping an absent service does nothing but log it: an uninstallation may stop services that were never created.
     */
    @Override
    public synchronized void stop(String serviceName) {
        if (Files.exists(file(serviceName))) {
            setStatus(serviceName, ServiceStatus.STOPPED);
        } else {
            LOGGER.info("Service {} does not exist, nothing to stop", serviceName);
        }
    }

    /**
     * Deleting an absent service does nothing but log it, so rollbacks and uninstalls may repeat it.
     */
    @Override
    public synchronized void delete(String serviceName) {
        try {
            if (Files.deleteIfExists(file(serviceName))) {
                LOGGER.debug("Service {} deleted", serviceName);
            } else {
                LOGGER.info("Service {} does not exist, nothing to delete", serviceName);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void setStatus(String serviceName, ServiceStatus status) {
        Path file = file(serviceName);
        Preconditions.checkState(Files.exists(file), "The service %s does not exist", serviceName);
        Properties properties = StandInState.readProperties(file);
        properties.setProperty("status", status.name());
        StandInState.writeProperties(file, properties);
        LOGGER.debug("Service {} is {}", serviceName, status);
    }

    private static void put(Properties properties, String key, @Nullable Object value) {
        if (value != null) {
            properties.setProperty(key, value.toString());
        }
    }

    private static Path file(String serviceName) {
        Preconditions.checkArgument(serviceName != null && !serviceName.isEmpty(), "The service name must not be empty");
        return StandInState.file("chassis", "services", serviceName + ".properties");
    }
}
