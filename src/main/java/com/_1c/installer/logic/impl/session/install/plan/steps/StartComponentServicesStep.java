/*
 * Runs after a component's files are in place and brings up the OS services its distribution entry
 * declares, then can take them down again on rollback. doApply checks the shared installation
 * context, looks up the component's chassis app through the distribution data service, and asks
 * the service manager about each service before starting it. Each name it starts goes into
 * startedServices. That list is the only state apply and rollback share, so a rollback only acts
 * on what an earlier apply on this instance started.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.chassis.app.support.IChassisAppServiceManager;
import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.model.distro.component.ComponentChassisApp;
import com._1c.installer.model.distro.component.ComponentService;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Starts the OS services of a component this installation copied, except those the distribution marks stopped and
 * those already running. The rollback stops the services this step started.
 */
class StartComponentServicesStep extends AbstractContextAwareStep<InstallProductStep.Context> {

    private final IDistroDataService distroDataService;
    private final IChassisAppServiceManager chassisAppServiceManager;
    private final ProductKey productKey;
    private final ComponentKey componentKey;
    private final String productName;
    private final String componentName;
    /**
     * Holds only names this step started, in start order. Being copy-on-write, the iteration in
     * doRollback works on a snapshot even if an add happens at the same time.
     */
    private final List<String> startedServices = new CopyOnWriteArrayList<>();

    StartComponentServicesStep(IDistroDataService distroDataService,
                               IChassisAppServiceManager chassisAppServiceManager, ProductKey productKey,
                               ComponentKey componentKey, String productName, String componentName) {
        super(Messages.startComponentServicesStepDescription(productName, componentName), true);
        this.distroDataService = distroDataService;
        this.chassisAppServiceManager = chassisAppServiceManager;
        this.productKey = productKey;
        this.componentKey = componentKey;
        this.productName = productName;
        this.componentName = componentName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.startComponentServicesStepStarted(productName, componentName));
    }

    @Override
    protected void describeApplyResult() {
        // Reads the thread's interrupt flag without clearing it, so the interrupted text is chosen
        // when the run was cut short by an interrupt.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.startComponentServicesStepInterrupted(productName, componentName));
        } else {
            setApplyStatusDescription(Messages.startComponentServicesStepCompleted(productName, componentName));
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.startComponentServicesStepStepFailed(productName, componentName,
                e.getMessage()));
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        // Components that were already installed before this run are left alone: services are
        // started only for components the context marks as newly installed.
        if (!context.isNewlyInstalled(componentKey)) {
            return;
        }
        ComponentChassisApp chassisApp = distroDataService.getProduct(productKey).getComponent(componentKey)
                .getChassisApp();
        // A component with no chassis app declares no services, so apply ends without starting
        // anything.
        if (chassisApp == null) {
            return;
        }
        for (ComponentService service : chassisApp.getServices()) {
            // Skipping services that are already running keeps them out of startedServices, so a
            // rollback will not stop a service that was up before this step.
            if (service.isStopped() || chassisAppServiceManager.getServiceStatus(service.getName()).isRunning()) {
                continue;
            }
            chassisAppServiceManager.start(service.getName());
            // The name is recorded only after start returns. If start throws, that service is not
            // listed, while the ones started before it remain listed for rollback.
            startedServices.add(service.getName());
            logger.info("Service {} of {} has been started", service.getName(), componentKey);
        }
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // Stops the services in the order they were started. If one stop throws, forEach ends
        // there and the later names are not stopped by this call.
        startedServices.forEach(chassisAppServiceManager::stop);
    }
}
