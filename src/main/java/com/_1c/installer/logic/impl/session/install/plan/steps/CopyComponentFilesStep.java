/*
 * Copies one component's files from the distribution into its directory under the products home
 * being edited, as one step of a product installation plan that shares its context with other
 * steps. doApply first checks the plan and then, under the central inventory lock, the current
 * inventory. It then copies either from an archive or from an unpacked directory, lowers its
 * reported weight by the amount the copy action returns, and marks the component installed in the
 * context. For a singleton whose older version the plan removes, it also records the old version's
 * unchanged files in the context. Rollback undoes the copy in targetDir using the same manifest.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.DistroLayout;
import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.gate.inventory.InventoryDataMapper;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.CollectUnchangedFilesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.CopyFilesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.arc.JarExtractor;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.InstallationSuspensionRoutine;
import com._1c.installer.logic.impl.session.install.plan.steps.base.ProgressTracker;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.model.distro.component.PackageType;
import com._1c.installer.model.distro.file.FileInfo;
import com._1c.installer.model.distro.product.DistroComponentInfo;
import com._1c.installer.model.distro.product.DistroProductInfo;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IInventoryMeta;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.InclusionType;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

class CopyComponentFilesStep extends AbstractContextAwareStep<InstallProductStep.Context> {
	private final CentralInventory centralInventory;
	private final IInventoryOperations inventoryOperations;
	private final IDistroDataService distroDataService;
	private final CopyFilesAction copyFilesAction;
	private final CollectUnchangedFilesAction collectUnchangedFilesAction;
	private final ProductKey productKey;
	private final ComponentKey componentKey;
	/**
	 * Starts as compWeight and can be replaced by setWeight; after a copy it holds only the part
	 * of the weight that the copy action did not return, and getWeight reports this value.
	 */
	private double notTrackedWeight;
	private final BigDecimal compMbWeight;
	/**
	 * Only exposed through getSizeBytes; this class does not use it itself.
	 */
	private final BigInteger rawCompSizeBytes;
	private final ProgressTracker progressTracker;
	private final InstallationSuspensionRoutine installationSuspensionRoutine;
	private final String productName;

	/**
	 * Written by doApply and read by doRollback, hence volatile. It stays null when apply returns
	 * before choosing a directory, and rollback treats null as nothing to undo.
	 */
	private volatile Path targetDir;

	CopyComponentFilesStep(
			CentralInventory centralInventory,
			IInventoryOperations inventoryOperations,
			IDistroDataService distroDataService,
			CopyFilesAction copyFilesAction,
			CollectUnchangedFilesAction collectUnchangedFilesAction,
			ProductKey productKey,
			ComponentKey componentKey,
			double compWeight,
			BigDecimal compMbWeight,
			BigInteger rawCompSizeBytes,
			ProgressTracker progressTracker,
			InstallationSuspensionRoutine installationSuspensionRoutine,
			String productName) {
		super(IMessagesList.Messages.copyComponentFilesStepDescription(productName), true);
		this.centralInventory = centralInventory;
		this.inventoryOperations = inventoryOperations;
		this.distroDataService = distroDataService;
		this.copyFilesAction = copyFilesAction;
		this.collectUnchangedFilesAction = collectUnchangedFilesAction;
		this.productKey = productKey;
		this.componentKey = componentKey;
		this.notTrackedWeight = compWeight;
		this.compMbWeight = compMbWeight;
		this.rawCompSizeBytes = rawCompSizeBytes;
		this.progressTracker = progressTracker;
		this.installationSuspensionRoutine = installationSuspensionRoutine;
		this.productName = productName;
	}

	BigInteger getSizeBytes() {
		return rawCompSizeBytes;
	}

	void setWeight(double weight) {
		notTrackedWeight = weight;
	}

	@Override
	protected void describeApply() {
		setApplyStatusDescription(IMessagesList.Messages.copyComponentFilesStepStarted(
				productName));
	}

	@Override
	protected void describeApplyResult() {
		// The interrupt flag selects the message; collectOldSingletonFiles restores this flag when
		// it is interrupted, so that case is reported as interrupted.
		if (Thread.currentThread().isInterrupted()) {
			setApplyStatusDescription(IMessagesList.Messages.copyComponentFilesStepInterrupted(
					productName));
		} else {
			setApplyStatusDescription(IMessagesList.Messages.copyComponentFilesStepCompleted(
					productName));
		}

	}

	@Override
	protected void describeApplyFailure(Throwable e) {
		setApplyStatusDescription(IMessagesList.Messages.copyComponentFilesStepFailed(
				productName));
	}

	@Override
	protected void describeRollback() {
		// Rollback messages are prefixed with the phase description of the apply status.
		setRollbackStatusDescription(
				getApplyStatus().getPhaseDescription() + " " + IMessagesList.Messages.copyComponentFilesStepRollback());
	}

	@Override
	protected void describeRollbackResult() {
		if (Thread.currentThread().isInterrupted()) {
			setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
					+ IMessagesList.Messages.copyComponentFilesStepRollbackInterrupted());
		} else {
			setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
					+ IMessagesList.Messages.copyComponentFilesStepRollbackCompleted());
		}
	}

	@Override
	protected void describeRollbackFailure(Throwable e) {
		setRollbackStatusDescription(
				getApplyStatus().getPhaseDescription() + " " + IMessagesList.Messages.copyComponentFilesStepRollbackFailed());
	}

	@Override
	public double getWeight() {
		return notTrackedWeight;
	}

	@Override
	protected void doApply(IInstallationListener listener) {
		// Components the plan does not install are left alone, and targetDir stays null, so
		// rollback also does nothing.
		if (!context.isPlannedToInstall(componentKey)) {
			return;
		}
		
		Path currentProductsHome;
		// The existence check and the products-home read share one lock on the inventory object,
		// which the instance and service steps also lock, so both values come from the same
		// inventory state.
		synchronized (centralInventory) {
			// A component already in the current inventory version is not copied again, and
			// targetDir stays null.
			if (inventoryOperations.componentExistsInCurrent(centralInventory, componentKey)) {
				logger.debug(IMessagesList.Messages.filesCopyingSkipped(componentKey));
				return;
			}
			
			currentProductsHome = inventoryOperations.getEditingProductsHome(centralInventory);
		}

		DistroProductInfo product = distroDataService.getProduct(productKey);
		DistroComponentInfo component = product.getComponent(componentKey);

		listener.onProductInstallationStatusUpdated(productKey,
				IMessagesList.Messages.copyingComponentFiles(component.getDisplayName()));

		double trackedWeight = 0;

		// Set before copying, so a copy that throws part way still leaves rollback a directory to
		// clean up.
		targetDir = InstalledFilesLayout.getComponentDir(currentProductsHome, componentKey);

		// PACKED components are copied from their archive under the distribution path; any other
		// package type is copied from its already unpacked directory.
		if (component.getPackageType() == PackageType.PACKED) {
			Path carFile = DistroLayout.getComponentArchiveLocation(distroDataService.getDarPath(), componentKey);

			trackedWeight = copyFilesAction.apply(carFile, targetDir, createManifestFiles(), compMbWeight,
					progressTracker, installationSuspensionRoutine);
		} else {
			Path unpackedComponentDir = DistroLayout.getUnpackedComponentDirLocation(distroDataService.getDarPath(),
					componentKey);

			trackedWeight = copyFilesAction.applyForDir(unpackedComponentDir, targetDir, createManifestFiles(), compMbWeight,
					progressTracker, installationSuspensionRoutine);
		}

		// Example: with weight 5.0 and a copy returning 3.0, getWeight then gives 2.0; a return of
		// 6.0 would give -1.0, which the next line clamps to 0.
		notTrackedWeight -= trackedWeight;
		notTrackedWeight = (notTrackedWeight >= 0) ? notTrackedWeight : 0;

		// Runs after the copy so the context only records a component once its files are in place.
		markInstalled();

		InclusionType inclusionType = InventoryDataMapper.convertInclusionType(component.getInclusionType());
		// Only a singleton whose id the plan also removes has an old copy whose untouched files
		// must be kept track of.
		if (inclusionType == InclusionType.SINGLETON && context.hasPlannedToRemove(componentKey.getId())) {
			// собрать нетронутые файлы старого сингтона
			collectOldSingletonFiles();
		}
	}

	private void collectOldSingletonFiles() {
		// The precondition below fails with IllegalStateException when the inventory has no
		// current version.
		IInventoryVersion current = centralInventory.getCurrentVersion();
		// Если устанавливается singleton, текущая версия всегда должна быть
		Preconditions.checkState(current != null,
				"Current inventory version must not be null if component is marked toRemoved.");
		try {
			IComponent component;
			Path productsHome;
			synchronized (centralInventory) {
				// Metadata is read under the inventory lock, as in doApply.
				IInventoryMeta meta = current.getMetadata();
				productsHome = meta.getProductsHome();
				// The old component is found by id only, so its key, and therefore its directory,
				// may differ from componentKey; a missing match throws IllegalStateException.
				component = current.getMetadata().componentsStream()
						.filter(c -> c.getId().equals(componentKey.getId())).findFirst()
						.orElseThrow(() -> new IllegalStateException(
								"Component must be present if component is marked toRemoved."));
			}
			// The old directory is resolved against the current version's products home, not the
			// editing one used for the copy.
			Path rootDir = InstalledFilesLayout.getComponentDir(productsHome, component.getKey());

			Set<Path> singletonPaths = collectUnchangedFilesAction.apply(current, component, rootDir);
			context.addOldSingletonFiles(component.getKey(), singletonPaths);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			logInterruption(e);
		}

	}

	private void markInstalled() {
		// An interrupted copy leaves the component unmarked in the context.
		if (isInterrupted()) {
			return;
		}
		context.markInstalled(componentKey);
	}

	@Override
	protected void doRollback(IInstallationListener listener) {
		// targetDir is null when apply never reached the copy, for example because the component
		// already existed.
		if (!context.isPlannedToInstall(componentKey) || targetDir == null) {
			// Если ничего не копировали, то не надо ничего и откатывать
			return;
		}

		// The manifest is rebuilt here from the distribution data, so rollback works on the same
		// file list that the copy used.
		copyFilesAction.rollback(targetDir, createManifestFiles());
	}

	/**
	 * Looks up the component once per call; each getter builds a fresh set on every call, mapping
	 * distribution paths through JarExtractor.dataPath, so duplicate paths collapse into one
	 * entry.
	 */
	private CopyFilesAction.IManifestFiles createManifestFiles() {
		DistroComponentInfo componentInfo = distroDataService.getProduct(productKey).getComponent(componentKey);
		return new CopyFilesAction.IManifestFiles() {

			@Override
			public Collection<String> getAllFiles() {
				return componentInfo.getFiles().stream().map(f -> JarExtractor.dataPath(f.getPath()))
						.collect(Collectors.toSet());
			}

			@Override
			public Collection<String> getExecutableFiles() {
				// The executable files are the subset of the manifest whose FileInfo is flagged
				// executable.
				return componentInfo.getFiles().stream().filter(FileInfo::isExecutable)
						.map(f -> JarExtractor.dataPath(f.getPath())).collect(Collectors.toSet());
			}

		};
	}
}
