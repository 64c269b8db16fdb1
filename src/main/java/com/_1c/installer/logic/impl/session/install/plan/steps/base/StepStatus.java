package com._1c.installer.logic.impl.session.install.plan.steps.base;

import javax.annotation.concurrent.ThreadSafe;

/**
 * The state of one phase, apply or rollback, of a step, and the text that describes it.
 */
@ThreadSafe
public final class StepStatus {

    /**
     * The states a phase passes through.
     */
    public enum State {
        NOT_STARTED, RUNNING, COMPLETED, INTERRUPTED, FAILED
    }

    private volatile State state = State.NOT_STARTED;
    private volatile String phaseDescription = "";

    public String getPhaseDescription() {
        return phaseDescription;
    }

    void setState(State state) {
        this.state = state;
    }

    void setPhaseDescription(String phaseDescription) {
        this.phaseDescription = phaseDescription;
    }

    @Override
    public String toString() {
        return state + ": " + phaseDescription;
    }
}
