package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.IUserParameters;

/**
 * The product user on macOS. No OS user service is handed to this step there: the services run as the user the
 * chassis service manager is given, so nothing is changed on the OS and there is nothing to roll back.
 */
class ManageMacOsProductUserStep extends ManageProductUserStep {

    private final String userName;

    ManageMacOsProductUserStep(String productId, IUserParameters userParameters, String productName) {
        super(productId, productName, userParameters);
        this.userName = userParameters.getName();
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        logger.info("The OS users are not changed on macOS for product {}; its services run as user {}", productId,
                userName);
    }
}
