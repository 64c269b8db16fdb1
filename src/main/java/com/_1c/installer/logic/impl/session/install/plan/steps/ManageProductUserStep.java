package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IUserParameters;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Creates or updates the OS user a product's services run as. The subclasses do it for one OS and record each change,
 * so that the rollback undoes only those; each undo runs through {@link #doRollbackAction(Runnable)}, which keeps
 * going after a failure, and {@link #logRollbackExceptions()} then logs the failures.
 */
abstract class ManageProductUserStep extends AbstractStep {

    protected final String productId;
    private final String productName;
    private final IUserParameters userParameters;
    private final List<RuntimeException> rollbackExceptions = new CopyOnWriteArrayList<>();

    ManageProductUserStep(String productId, String productName, IUserParameters userParameters) {
        super(Messages.productUserManagement(productName), true);
        this.productId = productId;
        this.productName = productName;
        this.userParameters = userParameters;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(isCreation() ? Messages.manageProductUserCreationStepStarted(productName)
                : Messages.manageProductUserUpdateStepStarted(productName));
    }

    @Override
    protected void describeApplyResult() {
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(isCreation() ? Messages.manageProductUserCreationStepInterrupted(productName)
                    : Messages.manageProductUserUpdateStepInterrupted(productName));
        } else {
            setApplyStatusDescription(isCreation() ? Messages.manageProductUserCreationStepCompleted(productName)
                    : Messages.manageProductUserUpdateStepCompleted(productName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(isCreation() ? Messages.manageProductUserCreationStepFailed(productName)
                : Messages.manageProductUserUpdateStepFailed(productName));
    }

    @Override
    protected void describeRollback() {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.manageProductUserStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.manageProductUserStepRollbackInterrupted());
        } else {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.manageProductUserStepRollbackCompleted());
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.manageProductUserStepRollbackFailed());
    }

    /**
     * Runs one undo action; a RuntimeException it throws is kept for {@link #logRollbackExceptions()} instead.
     */
    protected void doRollbackAction(Runnable action) {
        try {
            action.run();
        } catch (RuntimeException e) {
            rollbackExceptions.add(e);
        }
    }

    /**
     * Logs the failures the undo actions collected and forgets them.
     */
    protected void logRollbackExceptions() {
        rollbackExceptions.forEach(e -> logger.warn(Messages.rollbackExceptionOccured(productName), e));
        rollbackExceptions.clear();
    }

    private boolean isCreation() {
        return userParameters.getAction() == IUserParameters.UserAction.CREATE;
    }
}
