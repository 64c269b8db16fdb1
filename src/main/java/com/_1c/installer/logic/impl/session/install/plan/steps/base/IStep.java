package com._1c.installer.logic.impl.session.install.plan.steps.base;

import com._1c.installer.logic.session.install.IInstallationListener;

/**
 * One step of an installation plan: it can be applied and then rolled back.
 */
public interface IStep {

    String getDescription();

    /**
     * @throws RuntimeException when the step failed; what it did before the failure is undone by a rollback
     */
    void apply(IInstallationListener listener);

    /**
     * Undoes what apply did. Failures are reported and logged, not thrown.
     */
    void rollback(IInstallationListener listener);

    /**
     * The share of its product's progress that the step adds when it is applied.
     */
    double getWeight();

    boolean isImportantForUser();

    StepStatus getApplyStatus();
}
