/*
 * Holds a fixed, ordered list of installation steps, plus a flag telling whether the plan does
 * nothing but uninstall products.
 */
package com._1c.installer.logic.impl.session.install.plan;

import com._1c.installer.logic.impl.session.install.plan.steps.base.IStep;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * The ordered steps of one installation.
 */
@Immutable
public class InstallationPlan {

    private final List<IStep> steps;
    private final boolean onlyUninstallation;

    public InstallationPlan(List<IStep> steps, boolean onlyUninstallation) {
        // List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list do not
        // reach the plan; it rejects a null list or null elements.
        this.steps = List.copyOf(steps);
        this.onlyUninstallation = onlyUninstallation;
    }

    public List<IStep> getSteps() {
        return steps;
    }

    /**
     * True when the plan only uninstalls products.
     */
    public boolean isOnlyUninstallation() {
        return onlyUninstallation;
    }
}
