// Stand-in for the chassis app library: the state of an OS service.
package com._1c.chassis.app.instance.operations.os.service;

public enum ServiceStatus {
    RUNNING, STOPPED, ABSENT, UNDETERMINED;

    public boolean isRunning() {
        return this == RUNNING;
    }

    public boolean isUndetermined() {
        return this == UNDETERMINED;
    }
}
