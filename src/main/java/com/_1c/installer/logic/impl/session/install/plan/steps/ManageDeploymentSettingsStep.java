/*
 * Applies user-chosen host and port settings to the chassis application instance of a component
 * that this installation newly installed. doApply first looks the component up in the distribution
 * data and requires it to be a chassis app with deployment info. It then validates the instance
 * directory and fetches the instance for the given user. Only when both a custom host and a custom
 * port were configured does it write them, through the host-and-port manager, at the config path
 * named by the deployment info. Rollback is delegated entirely to that manager's rollbackUpdate.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.chassis.app.support.ChassisAppConfigHostAndPort;
import com._1c.installer.chassis.app.support.ChassisAppInstanceInfo;
import com._1c.installer.chassis.app.support.IChassisAppConfigHostAndPortManager;
import com._1c.installer.chassis.app.support.IChassisAppInstanceManager;
import com._1c.installer.distro.service.IDistroDataService;
import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.IUserParameters;
import com._1c.installer.logic.session.install.UserConfiguredDeploymentParameters;
import com._1c.installer.model.distro.component.ComponentChassisApp;
import com._1c.installer.model.distro.product.DistroComponentInfo;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage deployment settings for added component
 */
public class ManageDeploymentSettingsStep extends AbstractContextAwareStep<InstallProductStep.Context> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ManageDeploymentSettingsStep.class);

    private final IDistroDataService distroDataService;

    private final IChassisAppInstanceManager chassisAppInstanceManager;

    private final ProductKey productKey;

    private final ComponentKey componentKey;

    /**
     * This may be null, in which case the instance is looked up with a null user name.
     */
    private final IUserParameters userParameters;

    /**
     * This is the source of the per-component custom host and port; either value may be null.
     */
    private final UserConfiguredDeploymentParameters userConfiguredDeploymentParameters;

    private final String productName;

    private final IChassisAppConfigHostAndPortManager chassisAppConfigHostAndPortManager;

    protected ManageDeploymentSettingsStep(IDistroDataService distroDataService,
                                           IChassisAppConfigHostAndPortManager chassisAppConfigHostAndPortManager,
                                           UserConfiguredDeploymentParameters userConfiguredDeploymentParameters,
                                           IChassisAppInstanceManager chassisAppInstanceManager,
                                           ProductKey productKey,
                                           String productName,
                                           ComponentKey componentKey,
                                           IUserParameters userParameters) {
        super(
                Messages.deploymentSettingsManagement(productName),
                /* showProgressMessageOnCurrentActivity = */ true
        );
        this.distroDataService = distroDataService;
        this.chassisAppInstanceManager = chassisAppInstanceManager;
        this.chassisAppConfigHostAndPortManager = chassisAppConfigHostAndPortManager;
        this.productKey = productKey;
        this.productName = productName;
        this.componentKey = componentKey;
        this.userParameters = userParameters;
        this.userConfiguredDeploymentParameters = userConfiguredDeploymentParameters;
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        // Don't reconfigure existing component
        if (!context.isNewlyInstalled(componentKey)) {
            return;
        }

        DistroComponentInfo component = distroDataService.getProduct(productKey).getComponent(componentKey);
        ComponentChassisApp chassisApp = component.getChassisApp();
        // A component without chassis app data fails the step with IllegalStateException rather
        // than being skipped.
        if (chassisApp == null) {
            throw new IllegalStateException(
                "Component " + componentKey + " must be ComponentChassisApp"
            );
        }

        String username = userParameters != null ? userParameters.getName() : null;

        String componentId = component.getComponentKey().getId();

        // Validates the instance directory of the component before it is used
        chassisAppInstanceManager.validateInstanceDir(componentKey.getId());

        // The component id is passed as both the first and second lookup argument. An absent
        // instance fails the step with IllegalStateException.
        ChassisAppInstanceInfo instance = chassisAppInstanceManager
            .get(componentId, componentId, username)
            .orElseThrow(() -> new IllegalStateException("Instance " + componentId + " must be exist"));

        // Deployment info is required because it supplies the config path for the host and port. A
        // null value throws IllegalStateException.
        Preconditions.checkState(chassisApp.getDeploymentInfo() != null);

        String customComponentHost = userConfiguredDeploymentParameters.getCustomComponentHost(componentKey);
        Integer customComponentPort = userConfiguredDeploymentParameters.getCustomComponentPort(componentKey);

        // Both values must be set. For example, host "localhost" with port 8080 triggers an
        // update, while the same host with a null port only logs at debug level and leaves the
        // config untouched.
        if (customComponentHost != null && customComponentPort != null) {
            chassisAppConfigHostAndPortManager.update(
                    instance,
                    chassisApp.getDeploymentInfo().getHostAndPortPath(),
                    new ChassisAppConfigHostAndPort(customComponentHost, customComponentPort)
            );
        } else {
            LOGGER.debug(
                "Host and port do not need to be changed, because customComponentHost is {}, customComponentPort is {}",
                customComponentHost, customComponentPort
            );
        }


    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.manageDeploymentSettingsFailed(productName));
    }

    /**
     * This overrides the public rollback directly and calls rollbackUpdate unconditionally. The
     * step keeps no state about whether doApply reached the update.
     */
    @Override
    public void rollback(IInstallationListener listener) {
        chassisAppConfigHostAndPortManager.rollbackUpdate();
    }
}
