/*
 * Creates a chassis application instance for a component the plan newly installed, and deletes the
 * instances it created when rolled back. doApply returns early when the context does not mark the
 * component as newly installed, when its distribution data declares no chassis app, or when the
 * current inventory already contains it. Otherwise it validates and creates an instance named
 * after the component id, located in the component's directory under the editing products home.
 * Only instances that createIfNotExist returns are recorded, so rollback deletes only those, not
 * instances that already existed.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.chassis.app.support.ChassisAppInstanceInfo;
import com._1c.installer.chassis.app.support.IChassisAppInstanceManager;
import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.IUserParameters;
import com._1c.installer.model.distro.component.ComponentChassisApp;
import com._1c.installer.model.distro.product.DistroComponentInfo;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.e1c.annotations.Nullable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

class CreateComponentInstanceStep extends AbstractContextAwareStep<InstallProductStep.Context> {
	private final CentralInventory centralInventory;
	private final IInventoryOperations inventoryOperations;
	private final IDistroDataService distroDataService;
	private final IChassisAppInstanceManager chassisAppInstanceManager;
	private final ProductKey productKey;
	private final ComponentKey componentKey;
	private final String productName;
	private final String componentName;
	private final IUserParameters userParameters;

	/**
	 * Filled by doApply and read by doRollback; while it is empty, rollback deletes nothing.
	 */
	private volatile List<ChassisAppInstanceInfo> createdInstances = new ArrayList<>();

	CreateComponentInstanceStep(CentralInventory centralInventory,
								IInventoryOperations inventoryOperations,
								IDistroDataService distroDataService,
								IChassisAppInstanceManager chassisAppInstanceManager,
								ProductKey productKey,
								ComponentKey componentKey,
								String productName,
								String componentName,
								@Nullable IUserParameters userParameters) {
		super(IMessagesList.Messages.createComponentInstanceStepDescription(productName, componentName), true);
		this.centralInventory = centralInventory;
		this.inventoryOperations = inventoryOperations;
		this.distroDataService = distroDataService;
		this.chassisAppInstanceManager = chassisAppInstanceManager;
		this.productKey = productKey;
		this.componentKey = componentKey;
		this.productName = productName;
		this.componentName = componentName;
		this.userParameters = userParameters;
	}

	@Override
	protected void describeApply() {
		setApplyStatusDescription(IMessagesList.Messages.createComponentInstanceStepStarted(productName, componentName));
	}

	@Override
	protected void describeApplyResult() {
		// The interrupt flag of the current thread chooses between the interrupted and completed
		// messages.
		if (Thread.currentThread().isInterrupted()) {
			setApplyStatusDescription(IMessagesList.Messages.createComponentInstanceStepInterrupted(productName, componentName));
		} else {
			setApplyStatusDescription(IMessagesList.Messages.createComponentInstanceStepCompleted(productName, componentName));
		}
	}

	@Override
	protected void describeApplyFailure(Throwable e) {
		setApplyStatusDescription(IMessagesList.Messages.createComponentInstanceStepFailed(productName, componentName));
	}

	@Override
	protected void describeRollback() {
		setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
				+ IMessagesList.Messages.createComponentInstanceStepRollback());
	}

	@Override
	protected void describeRollbackResult() {
		if (Thread.currentThread().isInterrupted()) {
			setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
					+ IMessagesList.Messages.createComponentInstanceStepRollbackInterrupted());
		} else {
			setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
					+ IMessagesList.Messages.createComponentInstanceStepRollbackCompleted());
		}
	}

	@Override
	protected void describeRollbackFailure(Throwable e) {
		setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
				+ IMessagesList.Messages.createComponentInstanceStepRollbackFailed());
	}

	@Override
	protected void doApply(IInstallationListener listener) {
		// Steps that did not newly install this component create no instance and record nothing.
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
		// The same inventory lock as in the copy and service steps keeps the check and the home
		// read consistent.
		synchronized (centralInventory) {
			// A component already in the current inventory gets no new instance, so rollback has
			// nothing to delete.
			if (inventoryOperations.componentExistsInCurrent(centralInventory, componentKey)) {
				logger.debug("Chassis instance creation is skipped because {} was already installed", componentKey);
				return;
			}

			currentProductsHome = inventoryOperations.getEditingProductsHome(centralInventory);
		}

		// Without user parameters the username is null and is passed on as is.
		String username = userParameters != null ? userParameters.getName() : null;

		// The same directory the copy step computes from the editing products home and this
		// component key.
		Path componentDir = InstalledFilesLayout.getComponentDir(currentProductsHome, componentKey);
		String componentId = component.getComponentKey().getId();
		// The instance directory for the component id is validated before any instance is created.
		chassisAppInstanceManager.validateInstanceDir(componentId);
		// The component id serves as both instance type and instance name; only a present result
		// is added for rollback.
		chassisAppInstanceManager.createIfNotExist(componentId, componentId, componentDir, username).ifPresent(
				createdInstances::add);
	}

	@Override
	protected void doRollback(IInstallationListener listener) {
		// Each recorded instance is deleted by its type and name.
		createdInstances.forEach(i -> chassisAppInstanceManager.delete(i.getType(), i.getName()));
	}
}
