// Stand-in for the installer's chassis app support: what an OS service of a chassis app instance is created with.
package com._1c.installer.chassis.app.support;

import java.nio.file.Path;

import javax.annotation.Nullable;

public final class ChassisAppServiceRequest {

    /**
     * What to do when a service of the same name exists.
     */
    public enum ExistingServicePolicy {
        RE_CREATE_TRY_TO_STOP, RE_CREATE_FAIL_IF_NOT_STOPPED
    }

    private final Builder builder;

    private ChassisAppServiceRequest(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getServiceName() {
        return builder.serviceName;
    }

    public String getLauncherName() {
        return builder.launcherName;
    }

    public String getComponentType() {
        return builder.componentType;
    }

    public Path getComponentLocation() {
        return builder.componentLocation;
    }

    public String getInstanceName() {
        return builder.instanceName;
    }

    public Path getInstanceLocation() {
        return builder.instanceLocation;
    }

    public String getJavaOpts() {
        return builder.javaOpts;
    }

    public String getDescription() {
        return builder.description;
    }

    public boolean isStopped() {
        return builder.stopped;
    }

    public ExistingServicePolicy getExistingServicePolicy() {
        return builder.existingServicePolicy;
    }

    @Nullable
    public String getUsername() {
        return builder.username;
    }

    @Nullable
    public String getPassword() {
        return builder.password;
    }

    public static final class Builder {
        private String serviceName;
        private String launcherName;
        private String componentType;
        private Path componentLocation;
        private String instanceName;
        private Path instanceLocation;
        private String javaOpts;
        private String description;
        private boolean stopped;
        private ExistingServicePolicy existingServicePolicy = ExistingServicePolicy.RE_CREATE_FAIL_IF_NOT_STOPPED;
        private String username;
        private String password;

        public Builder setServiceName(String serviceName) {
            this.serviceName = serviceName;
            return this;
        }

        public Builder setLauncherName(String launcherName) {
            this.launcherName = launcherName;
            return this;
        }

        public Builder setComponentType(String componentType) {
            this.componentType = componentType;
            return this;
        }

        public Builder setComponentLocation(Path componentLocation) {
            this.componentLocation = componentLocation;
            return this;
        }

        public Builder setInstanceName(String instanceName) {
            this.instanceName = instanceName;
            return this;
        }

        public Builder setInstanceLocation(Path instanceLocation) {
            this.instanceLocation = instanceLocation;
            return this;
        }

        public Builder setJavaOpts(String javaOpts) {
            this.javaOpts = javaOpts;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setStopped(boolean stopped) {
            this.stopped = stopped;
            return this;
        }

        public Builder setExistingServicePolicy(ExistingServicePolicy existingServicePolicy) {
            this.existingServicePolicy = existingServicePolicy;
            return this;
        }

        public Builder setUsername(@Nullable String username) {
            this.username = username;
            return this;
        }

        public Builder setPassword(@Nullable String password) {
            this.password = password;
            return this;
        }

        public ChassisAppServiceRequest build() {
            return new ChassisAppServiceRequest(this);
        }
    }
}
