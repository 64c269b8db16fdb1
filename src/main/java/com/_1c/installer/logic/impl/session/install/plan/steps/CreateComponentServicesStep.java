/*
 * Creates the services that a newly installed component's chassis app declares, attached to the
 * chassis instance named after the component id, and deletes the services it created when rolled
 * back. doApply skips in the same cases as the instance step: the component is not newly
 * installed, it has no chassis app, or it is already in the current inventory. It then looks up
 * the instance, which must already exist, for example as created by CreateComponentInstanceStep; a
 * missing instance throws IllegalStateException. One request is built per declared service,
 * created stopped, with tryStopServices choosing how an existing service of the same kind is
 * handled. Credentials from the user parameters go only to services flagged to use the default
 * user.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.chassis.app.support.ChassisAppInstanceInfo;
import com._1c.installer.chassis.app.support.ChassisAppServiceInfo;
import com._1c.installer.chassis.app.support.ChassisAppServiceRequest;
import com._1c.installer.chassis.app.support.IChassisAppInstanceManager;
import com._1c.installer.chassis.app.support.IChassisAppServiceManager;
import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.IUserParameters;
import com._1c.installer.model.distro.component.ComponentChassisApp;
import com._1c.installer.model.distro.component.ComponentService;
import com._1c.installer.model.distro.product.DistroComponentInfo;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.e1c.annotations.Nullable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

class CreateComponentServicesStep extends AbstractContextAwareStep<InstallProductStep.Context> {
	private final CentralInventory centralInventory;
	private final IInventoryOperations inventoryOperations;
	private final IDistroDataService distroDataService;
	private final IChassisAppInstanceManager chassisAppInstanceManager;
	private final IChassisAppServiceManager chassisAppServiceManager;
	private final ProductKey productKey;
	private final ComponentKey componentKey;
	private final String productName;
	private final String componentName;
	private final IUserParameters userParameters;
	/**
	 * true selects RE_CREATE_TRY_TO_STOP for existing services, false selects
	 * RE_CREATE_FAIL_IF_NOT_STOPPED.
	 */
	private final boolean tryStopServices;

	/**
	 * Holds only services for which create returned a result; if creation throws part way through
	 * the loop, the services created before it stay here for rollback to delete.
	 */
	private final List<ChassisAppServiceInfo> createdServices = new ArrayList<>();

	CreateComponentServicesStep(CentralInventory centralInventory,
								IInventoryOperations inventoryOperations,
								IDistroDataService distroDataService,
								IChassisAppInstanceManager chassisAppInstanceManager,
								IChassisAppServiceManager chassisAppServiceManager,
								ProductKey productKey,
								ComponentKey componentKey,
								String productName,
								String componentName,
								@Nullable IUserParameters userParameters,
								boolean tryStopServices) {
		super(IMessagesList.Messages.createComponentServicesStepDescription(productName, componentName), true);
		this.centralInventory = centralInventory;
		this.inventoryOperations = inventoryOperations;
		this.distroDataService = distroDataService;
		this.chassisAppInstanceManager = chassisAppInstanceManager;
		this.chassisAppServiceManager = chassisAppServiceManager;
		this.productKey = productKey;
		this.componentKey = componentKey;
		this.productName = productName;
		this.componentName = componentName;
		this.userParameters = userParameters;
		this.tryStopServices = tryStopServices;
	}

	@Override
	protected void describeApply() {
		setApplyStatusDescription(IMessagesList.Messages.createComponentServicesStepStarted(productName, componentName));
	}

	@Override
	protected void describeApplyResult() {
		if (Thread.currentThread().isInterrupted()) {
			setApplyStatusDescription(IMessagesList.Messages.createComponentServicesStepInterrupted(productName, componentName));
		} else {
			setApplyStatusDescription(IMessagesList.Messages.createComponentServicesStepCompleted(productName, componentName));
		}
	}

	@Override
	protected void describeApplyFailure(Throwable e) {
		// Unlike the other messages, the failure message includes the exception's message text.
		setApplyStatusDescription(IMessagesList.Messages.createComponentServicesStepStepFailed(productName, componentName,
				e.getMessage()));
	}

	@Override
	protected void describeRollback() {
		setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
				+ IMessagesList.Messages.createComponentServicesStepRollback());
	}

	@Override
	protected void describeRollbackResult() {
		// The interrupt flag of the current thread chooses between the interrupted and completed
		// rollback messages.
		if (Thread.currentThread().isInterrupted()) {
			setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
					+ IMessagesList.Messages.createComponentServicesStepRollbackInterrupted());
		} else {
			setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
					+ IMessagesList.Messages.createComponentServicesStepRollbackCompleted());
		}
	}

	@Override
	protected void describeRollbackFailure(Throwable e) {
		setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
				+ IMessagesList.Messages.createComponentServicesStepRollbackFailed());
	}

	@Override
	protected void doApply(IInstallationListener listener) {
		// Without a new install there is no instance to attach services to, so nothing is created.
		if (!context.isNewlyInstalled(componentKey)) {
			return;
		}

		DistroComponentInfo component = distroDataService.getProduct(productKey).getComponent(componentKey);
		ComponentChassisApp chassisApp = component.getChassisApp();

		if (chassisApp == null) {
			// No chassis app for component
			return;
		}

		Path currentProductsHome;
		// The inventory lock is shared with the copy and instance steps, so the existence check
		// and the products-home read see the same state.
		synchronized (centralInventory) {
			if (inventoryOperations.componentExistsInCurrent(centralInventory, componentKey)) {
				logger.debug("Services creation is skipped because {} was already installed", componentKey);
				return;
			}
			
			currentProductsHome = inventoryOperations.getEditingProductsHome(centralInventory);
		}

		// Services point at the same component directory the copy step filled.
		Path componentDir = InstalledFilesLayout.getComponentDir(currentProductsHome, componentKey);

		// Both values are null without user parameters; they are only used for services that use
		// the default user.
		String username = userParameters != null ? userParameters.getName() : null;
		String password = userParameters != null ? userParameters.getPassword() : null;

		// get instance dir (it must be exist)
		String componentType = componentKey.getId();
		// The instance directory is validated before the instance is looked up.
		chassisAppInstanceManager.validateInstanceDir(componentType);
		// The lookup uses the component id as both type and name, matching how the instance step
		// creates it.
		ChassisAppInstanceInfo instance = chassisAppInstanceManager.get(componentType, componentType, username)
				.orElseThrow(
						() -> new IllegalStateException("Instance " + componentType + " must be exist"));

		// Services are created one at a time in the order the chassis app declares them; an empty
		// list creates nothing.
		for (ComponentService service : chassisApp.getServices()) {
			ChassisAppServiceRequest.Builder request = ChassisAppServiceRequest.builder()
					.setServiceName(service.getName())
					.setLauncherName(service.getExecutable())
					.setComponentType(componentKey.getId()) // todo: проверить на нэйминг
					.setComponentLocation(componentDir)
					.setInstanceName(instance.getName())
					.setInstanceLocation(instance.getLocation())
					.setJavaOpts(service.getJavaOpts())
					.setDescription(service.getDescription())
					.setStopped(true) // first create stopped services
					.setExistingServicePolicy(tryStopServices
							? ChassisAppServiceRequest.ExistingServicePolicy.RE_CREATE_TRY_TO_STOP
							: ChassisAppServiceRequest.ExistingServicePolicy.RE_CREATE_FAIL_IF_NOT_STOPPED
					);
			// Services not flagged to use the default user get no username or password on the
			// request.
			if (service.isUseDefaultUser()) {
				request
						.setUsername(username)
						.setPassword(password);
			}

			chassisAppServiceManager.create(request.build()).ifPresent(createdServices::add);
		}
	}

	@Override
	protected void doRollback(IInstallationListener listener) {
		// Rollback deletes the recorded services by name only.
		createdServices.forEach(service -> chassisAppServiceManager.delete(service.getName()));
	}
}
