// Stand-in for the distribution model: an OS service a chassis app component declares.
package com._1c.installer.model.distro.component;

public final class ComponentService {

    private final String name;
    private final String executable;
    private final String javaOpts;
    private final String description;
    private final boolean stopped;
    private final boolean useDefaultUser;

    public ComponentService(String name, String executable, String javaOpts, String description, boolean stopped,
                            boolean useDefaultUser) {
        this.name = name;
        this.executable = executable;
        this.javaOpts = javaOpts;
        this.description = description;
        this.stopped = stopped;
        this.useDefaultUser = useDefaultUser;
    }

    public String getName() {
        return name;
    }

    public String getExecutable() {
        return executable;
    }

    public String getJavaOpts() {
        return javaOpts;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A stopped service is created and left stopped.
     */
    public boolean isStopped() {
        return stopped;
    }

    public boolean isUseDefaultUser() {
        return useDefaultUser;
    }
}
