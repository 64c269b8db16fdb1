package com._1c.installer.logic.impl.session.install.plan.steps.base;

/**
 * A step that reads and writes the context its composite step hands it before it is applied.
 *
 * @param <C> the type of the context
 */
public abstract class AbstractContextAwareStep<C> extends AbstractStep {

    protected C context;

    protected AbstractContextAwareStep(String description, boolean showProgressMessageOnCurrentActivity) {
        super(description, showProgressMessageOnCurrentActivity);
    }

    public void setContext(C context) {
        this.context = context;
    }
}
