/*
 * Builds an ordered list of installer steps for one request. The plan starts with a prerequisites
 * check and the deletion of confirmed directories. It then adds installer installation or
 * reinstallation when the version analyzer calls for it, followed by one composite step per
 * product to install, modify or uninstall, in that order. Each product plan takes one
 * ProgressTracker and shares it among its file-copy or file-delete steps and its wrapping step.
 * Component copy steps get weights derived from their share of the product's disk size. Host OS
 * rules decide whether shortcut, URI scheme and macOS application steps are added, and components
 * are sorted so Java components come first when installing and last when removing.
 */
package com._1c.installer.logic.impl.session.install.plan;

import com._1c.chassis.gears.env.IEnvironment;
import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.core.InstallerComponentVersionsAnalyzer;
import com._1c.installer.logic.impl.session.gate.host.HostMacosApplicationsSupportRule;
import com._1c.installer.logic.impl.session.gate.host.HostShortcutsSupportRule;
import com._1c.installer.logic.impl.session.gate.host.HostUriSchemesSupportRule;
import com._1c.installer.logic.impl.session.install.plan.steps.StepsFactory;
import com._1c.installer.logic.impl.session.install.plan.steps.base.IStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.InstallationSuspensionRoutine;
import com._1c.installer.logic.impl.session.install.plan.steps.base.ProgressTracker;
import com._1c.installer.logic.session.install.IUserParameters;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.logic.session.install.ProductModificationParams;
import com._1c.installer.logic.session.install.ProductUninstallationParams;
import com._1c.installer.logic.session.install.UserConfiguredDeploymentParameters;
import com._1c.installer.model.distro.component.ComponentChassisApp;
import com._1c.installer.model.distro.product.DistroComponentInfo;
import com._1c.installer.model.distro.product.DistroProductInfo;
import com._1c.packaging.inventory.JavaComponentInfo;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

public class InstallationPlanner
{
	private final IEnvironment env;
	private final IDistroDataService distroDataService;
	/**
	 * The step factory, version analyzer and tracker are held as providers and fetched at each use
	 * through factory(), progressTracker() or get(), so the planner keeps no step objects between
	 * plans.
	 */
	private final Provider<StepsFactory> factory;
	private final Provider<InstallerComponentVersionsAnalyzer> installerComponentVersionsAnalyzerProvider;
	private final Provider<ProgressTracker> progressTrackerProvider;

	@Inject
	InstallationPlanner(IEnvironment env,
			IDistroDataService distroDataService,
			final Provider<StepsFactory> factory,
			final Provider<InstallerComponentVersionsAnalyzer> installerComponentVersionsAnalyzerProvider,
			final Provider<ProgressTracker> progressTrackerProvider)
	{
		this.env = env;
		this.distroDataService = distroDataService;
		this.factory = factory;
		this.installerComponentVersionsAnalyzerProvider = installerComponentVersionsAnalyzerProvider;
		this.progressTrackerProvider = progressTrackerProvider;
	}

	@SuppressWarnings({"squid:S3776", "squid:S138"})
	@Nonnull
	public InstallationPlan createPlan(final InstallationActionRequest request,
			final InstallationSuspensionRoutine installationSuspensionRoutine)
	{
		// A null argument throws IllegalArgumentException before any step is created.
		Preconditions.checkArgument(request != null, "request must not be null.");
		Preconditions.checkArgument(installationSuspensionRoutine != null, "installationSuspensionRoutine must not be null.");

		// These flags decide the plan's only-uninstallation mark; installer steps count as
		// installation.
		boolean hasInstallationSteps = false;
		boolean hasUninstallationSteps = false;
		final List<IStep> steps = new ArrayList<>();

		// The prerequisites check and the deletion of confirmed directories open every plan, even
		// when the request holds no products.
		steps.add(factory().createCheckPrerequisitesStep(request));

		steps.add(factory().createDeleteConfirmedDirectoriesStep(request));

		//reinstallation of the installer takes precedence over its fresh installation
		final InstallerComponentVersionsAnalyzer installerComponentVersionsAnalyzer = this.installerComponentVersionsAnalyzerProvider.get();
		// Only one installer plan can be added: haveToInstallInstaller is consulted only when
		// reinstallation is not needed.
		if (installerComponentVersionsAnalyzer.haveToReinstallInstaller())
		{
			steps.add(planInstallerReinstallation(request));
			hasInstallationSteps = true;
		}
		else if (installerComponentVersionsAnalyzer.haveToInstallInstaller())
		{
			steps.add(planInstallerInstallation(request));
			hasInstallationSteps = true;
		}

		// Products are planned in a fixed order: installs, then modifications, then uninstalls,
		// each in the iteration order of the request's collection.
		for (final ProductInstallationParams installParams : request.getProductsToInstall())
		{
			steps.add(planProductInstallation(request, installParams, installationSuspensionRoutine));
			hasInstallationSteps = true;
		}

		for (final ProductModificationParams modifyParams : request.getProductsToModify())
		{
			steps.add(planProductModification(request, modifyParams, installationSuspensionRoutine));
			hasInstallationSteps = true;
		}

		for (final ProductUninstallationParams uninstallParams : request.getProductsToUninstall())
		{
			steps.add(planProductUninstallation(request, uninstallParams));
			hasUninstallationSteps = true;
		}

		// True only when something is uninstalled and nothing is installed or modified. For
		// example, one uninstall plus an installer reinstallation gives false, and an empty
		// request also gives false.
		final boolean onlyUninstallation = hasUninstallationSteps && !hasInstallationSteps;

		return new InstallationPlan(steps, onlyUninstallation);
	}

	@Nonnull
	private IStep planInstallerInstallation(final InstallationActionRequest request)
	{
		// Steps are listed as inventory version, registration, file copy, optional host
		// integrations, path export and the inventory commit last; the list is wrapped in one
		// install-installer step.
		final List<IStep> installerSteps = new ArrayList<>(5);

		installerSteps.add(factory().createCreateInstallReinstallInstallerInventoryVersionStep(request));
		installerSteps.add(factory().createRegisterInstallerStep());
		installerSteps.add(factory().createCopyInstallerFilesStep());
		if (areShortcutsSupported())
		{
			installerSteps.add(factory().createCreateInstallerShortcutsStep());
		}
		if (areUriSchemesSupported())
		{
			installerSteps.add(factory().createRegisterInstallerUriSchemesStep());
		}
		if (areMacosAppsSupported())
		{
			installerSteps.add(factory().createRegisterInstallerMacosApplicationsStep());
		}
		// The exported path is keyed by the installer component taken from the distro info.
		installerSteps.add(factory().createExportInstallerPathStep(this.distroDataService.getDistroInfo().getInstaller().getComponentKey()));
		installerSteps.add(factory().createInstallReinstallInstallerCommitInventoryStep());

		return factory().createInstallInstallerStep(installerSteps);
	}

	@Nonnull
	private IStep planInstallerReinstallation(final InstallationActionRequest request)
	{
		// Same as a fresh installation, but with an unregister step before registering. Cleanup
		// steps are listed after the inventory commit: macOS app unregistration, file deletion,
		// shortcut deletion, URI scheme unregistration, then path deletion.
		final List<IStep> installerSteps = new ArrayList<>(9);

		installerSteps.add(factory().createCreateInstallReinstallInstallerInventoryVersionStep(request));

		installerSteps.add(factory().createUnregisterInstallerStep());
		installerSteps.add(factory().createRegisterInstallerStep());
		installerSteps.add(factory().createCopyInstallerFilesStep());
		if (areShortcutsSupported())
		{
			installerSteps.add(factory().createCreateInstallerShortcutsStep());
		}
		if (areUriSchemesSupported())
		{
			installerSteps.add(factory().createRegisterInstallerUriSchemesStep());
		}
		if (areMacosAppsSupported())
		{
			installerSteps.add(factory().createRegisterInstallerMacosApplicationsStep());
		}
		installerSteps.add(factory().createExportInstallerPathStep(this.distroDataService.getDistroInfo().getInstaller().getComponentKey()));
		installerSteps.add(factory().createInstallReinstallInstallerCommitInventoryStep());
		if (areMacosAppsSupported())
		{
			installerSteps.add(factory().createUnregisterInstallerMacosApplicationsStep());
		}
		installerSteps.add(factory().createDeleteInstallerFilesStep());
		if (areShortcutsSupported())
		{
			installerSteps.add(factory().createDeleteInstallerShortcutsStep());
		}
		if (areUriSchemesSupported())
		{
			installerSteps.add(factory().createUnregisterInstallerUriSchemesStep());
		}
		installerSteps.add(factory().createDeleteInstallerPathsStep());

		return factory().createReinstallInstallerStep(installerSteps);
	}

	@Nonnull
	private IStep planProductInstallation(final InstallationActionRequest request,
			final ProductInstallationParams installParams,
			final InstallationSuspensionRoutine installationSuspensionRoutine)
	{
		// One tracker per product, shared by the product-files copy step, each component copy step
		// and the wrapping install-product step.
		final ProgressTracker progressTracker = progressTracker();

		final List<IStep> productSteps = new ArrayList<>();

		productSteps.add(factory().createCreateInstallProductInventoryVersionStep(request, installParams));
		productSteps.add(factory().createRegisterProductStep(installParams));

		// The product's own files are planned before any component, with a weight derived in
		// planCopyProductFiles.
		productSteps.add(planCopyProductFiles(installParams, progressTracker, installationSuspensionRoutine));

		if (areShortcutsSupported())
		{
			productSteps.add(factory().createCreateProductShortcutsStep(installParams));
		}
		if (areUriSchemesSupported())
		{
			productSteps.add(factory().createRegisterProductUriSchemesStep(installParams));
		}
		if(areMacosAppsSupported())
		{
			productSteps.add(factory().createRegisterProductMacosApplicationsStep(installParams));
		}

		// Denominator for every component weight: required disk space in bytes for the selected
		// components, as reported by the distro product.
		final BigDecimal productSize = new BigDecimal(getProductDiskSize(installParams.getKey(), installParams.getSelectedComponents()));

		final DistroProductInfo product = this.distroDataService.getProduct(installParams.getKey());

		// A user-management step is added only when user parameters were given.
		if (installParams.getUserParameters() != null)
		{
			productSteps.add(factory().createManageProductUserStep(installParams));
		}

		// Java components come first, so their steps are listed before those of other components.
		final List<ComponentKey> selectedComponents = sortComponents(installParams.getSelectedComponents(),
				ComponentsSortType.PREPARE_TO_INSTALL);
		for (final ComponentKey componentKey : selectedComponents)
		{
			// Each component's size gives both the byte count used for the weight and the megabyte
			// count used for the per-MB weight.
			final DistroComponentInfo component = product.getComponent(componentKey);
			final BigInteger rawCompSizeBytes = component.getSize().toBytes();
			// The dividend is scaled to 4 places, so the quotient keeps 4 places rounded half-up;
			// e.g. 300 bytes of a 1200-byte product gives 0.2500. A zero or negative product size
			// gives 0.0.
			final double compWeight = productSize.compareTo(BigDecimal.ZERO) > 0 //check product size to prevent ArithmeticException
					? new BigDecimal(rawCompSizeBytes)
							.setScale(4, RoundingMode.HALF_UP)
							.divide(productSize, RoundingMode.HALF_UP).doubleValue()
					: 0.0;
			// Weight per megabyte of the component. The int 1 is BigDecimal.ROUND_DOWN, and the
			// result keeps the scale of the dividend. For example, 0.25 over 250 MB gives 0.00.
			// It is zero when the weight is zero or the megabyte size is zero.
			final BigDecimal compMbWeight = compWeight > 0 && component.getSize().toMBytes().compareTo(BigInteger.ZERO) > 0
					? new BigDecimal(compWeight).divide(
							new BigDecimal(component.getSize().toMBytes()), 1)
					: BigDecimal.ZERO;
			// Each component adds its own block of steps, all sharing this product's tracker and
			// the request-wide service-stop flag.
			productSteps.addAll(
					planComponentInstallation(installParams.getKey(), componentKey, compWeight, compMbWeight, rawCompSizeBytes,
							progressTracker, installationSuspensionRoutine, installParams.getUserParameters(), installParams.getDeploymentParameters(),
						request.isTryStopServices()));
		}

		// The inventory commit follows all component steps and precedes old singleton file removal
		// and service starts.
		productSteps.add(factory().createInstallProductCommitInventoryStep(installParams));

		productSteps.add(factory().createDeleteOldSingletonFilesStep(request, installParams.getKey()));

		// Service start steps follow the commit, in the same Java-first order, only for components
		// that isComponentGoingToStartServices approves.
		for (final ComponentKey componentKey : selectedComponents)
		{
			if (isComponentGoingToStartServices(installParams.getKey(), componentKey, installParams.getDeploymentParameters()))
			{
				productSteps.add(factory().createStartComponentServicesStep(installParams.getKey(), componentKey));
			}
		}

		return factory().createInstallProductStep(installParams, productSteps, progressTracker, installationSuspensionRoutine);
	}

	@Nonnull
	private IStep planProductUninstallation(final InstallationActionRequest request,
			final ProductUninstallationParams uninstallParams)
	{
		// Tracker shared by the component-delete steps, the product-files delete step and the
		// wrapping uninstall step.
		final ProgressTracker progressTracker = progressTracker();

		final List<IStep> productSteps = new ArrayList<>();

		productSteps.add(factory().createCreateUninstallProductInventoryVersionStep(request, uninstallParams));
		productSteps.add(planUnregisterProductStep(uninstallParams));

		// Here the inventory commit comes before any component is removed, unlike installation,
		// where it follows the component steps.
		productSteps.add(factory().createUninstallProductCommitInventoryStep(uninstallParams));

		final List<ComponentKey> selectedComponents = sortComponents(uninstallParams.getSelectedComponents(),
				ComponentsSortType.PREPARE_TO_UNINSTALL);
		for (final ComponentKey componentKey : selectedComponents)
		{
			productSteps.addAll(planDeleteComponentStep(uninstallParams.getKey(), componentKey, progressTracker,
					request.isTryStopServices()));
		}

		// Product-level cleanup follows all component removals: macOS apps, product files, then
		// shortcuts and URI schemes.
		if (areMacosAppsSupported())
		{
			productSteps.add(factory().createUnregisterProductMacosApplicationsStep(uninstallParams));
		}
		productSteps.add(planDeleteProductFiles(uninstallParams, progressTracker));
		if (areShortcutsSupported())
		{
			productSteps.add(factory().createDeleteProductShortcutsStep(uninstallParams));
		}
		if (areUriSchemesSupported())
		{
			productSteps.add(factory().createUnregisterProductUriSchemesStep(uninstallParams));
		}

		return factory().createUninstallProductStep(uninstallParams, productSteps, progressTracker);
	}

	@Nonnull
	private IStep planProductModification(final InstallationActionRequest request,
			final ProductModificationParams modifyParams,
			final InstallationSuspensionRoutine installationSuspensionRoutine)
	{
		final ProgressTracker progressTracker = progressTracker();
		final List<IStep> productSteps = new ArrayList<>();

		productSteps.add(factory().createCreateModifyProductInventoryVersionStep(request, modifyParams));

		productSteps.add(factory().planProductModificationStep(modifyParams));

		final ProductKey productKey = modifyParams.getKey();

		// Sorted even when there is nothing to install, since the service-start loop below
		// iterates it; an empty set yields an empty list.
		final List<ComponentKey> componentsToInstall = sortComponents(modifyParams.getComponentsToInstall(),
				ComponentsSortType.PREPARE_TO_INSTALL);

		if (modifyParams.hasComponentsToInstall())
		{
			final DistroProductInfo product = this.distroDataService.getProduct(productKey);
			// Only the added components are weighed: required space for the components to install
			// minus the product's own size. For example, 1500 required bytes with 500 own bytes
			// gives 1000.
			final BigDecimal installSize = new BigDecimal(getProductDiskSize(productKey, modifyParams.getComponentsToInstall())
					.subtract(product.getOwnSize().toBytes()));

			for (final ComponentKey componentKey : componentsToInstall)
			{
				final DistroComponentInfo component = product.getComponent(componentKey);
				final BigInteger rawCompSizeBytes = component.getSize().toBytes();
				// Same rounding as in installation but against installSize; with installSize 1000,
				// a 250-byte component gets 0.2500, and a zero or negative installSize gives 0.0.
				final double compWeight = installSize.compareTo(BigDecimal.ZERO) > 0 //check product size to prevent ArithmeticException
						? new BigDecimal(rawCompSizeBytes).setScale(4, RoundingMode.HALF_UP).divide(installSize, RoundingMode.HALF_UP).doubleValue()
						: 0.0;
				// Per-megabyte weight with the same round-down at the weight's scale as in
				// installation; zero weight or zero megabytes gives zero.
				final BigDecimal compMbWeight = compWeight > 0 && component.getSize().toMBytes().compareTo(BigInteger.ZERO) > 0
						? new BigDecimal(compWeight).divide(new BigDecimal(component.getSize().toMBytes()), 1)
						: BigDecimal.ZERO;
				// Modification passes no user parameters, so the chassis-app, deployment-settings
				// and service steps get null for them.
				productSteps.addAll(planComponentInstallation(productKey, componentKey, compWeight, compMbWeight, rawCompSizeBytes,
						progressTracker, installationSuspensionRoutine,
						null, modifyParams.getDeploymentParameters(),
						request.isTryStopServices()));
			}

		}

		// The inventory commit sits between adding new components and removing the ones to
		// uninstall.
		productSteps.add(factory().createModifyProductCommitInventoryStep(modifyParams));

		// The removal order puts Java components last.
		final List<ComponentKey> componentsToUninstall = sortComponents(modifyParams.getComponentsToUninstall(),
				ComponentsSortType.PREPARE_TO_UNINSTALL);

		for (final ComponentKey componentKey : componentsToUninstall)
		{
			productSteps.addAll(planDeleteComponentStep(productKey, componentKey, progressTracker, request.isTryStopServices()));
		}

		// Old singleton files are deleted only when the modification installs something.
		if (modifyParams.hasComponentsToInstall()) {
			productSteps.add(factory().createDeleteOldSingletonFilesStep(request, productKey));
		}

		for (final ComponentKey componentKey : componentsToInstall)
		{
			if (isComponentGoingToStartServices(modifyParams.getKey(), componentKey, modifyParams.getDeploymentParameters()))
			{
				productSteps.add(factory().createStartComponentServicesStep(modifyParams.getKey(), componentKey));
			}
		}

		return factory().createModifyProductStep(modifyParams, productSteps, progressTracker, installationSuspensionRoutine);
	}

	@Nonnull
	private IStep planUnregisterProductStep(final ProductUninstallationParams params)
	{
		return factory().createUnregisterProductStep(params);
	}

	//ring modules are deleted before the component services
	@Nonnull
	private List<IStep> planDeleteComponentStep(final ProductKey productKey,
			final ComponentKey componentKey,
			final ProgressTracker progressTracker,
			final boolean isTryStopServices)
	{
		// Component removal is listed as ring modules, services (with the request's try-stop
		// flag), paths, macOS apps, files, shortcuts and URI schemes, with the host-dependent
		// entries present only when supported.
		final List<IStep> componentSteps = new ArrayList<>(7);

		componentSteps.add(planDeleteRingModulesStep(productKey, componentKey));
		componentSteps.add(planDeleteComponentServicesStep(productKey, componentKey, isTryStopServices));
		componentSteps.add(planDeleteComponentPathsStep(productKey, componentKey));
		if (areMacosAppsSupported())
		{
			componentSteps.add(factory().createUnregisterComponentMacosApplicationsStep(productKey, componentKey));
		}
		componentSteps.add(planDeleteComponentFilesStep(productKey, componentKey, progressTracker));
		if (areShortcutsSupported())
		{
			componentSteps.add(factory().createDeleteComponentShortcutsStep(productKey, componentKey));
		}
		if (areUriSchemesSupported())
		{
			componentSteps.add(factory().createUnregisterComponentUriSchemesStep(productKey, componentKey));
		}

		return componentSteps;
	}

	@Nonnull
	private IStep planDeleteRingModulesStep(final ProductKey productKey,
				final ComponentKey componentKey)
	{
		return factory().createDeleteRingModulesStep(productKey, componentKey);
	}

	@Nonnull
	private IStep planDeleteComponentServicesStep(final ProductKey productKey,
			final ComponentKey componentKey,
			final boolean isTryStopServices)
	{
		return factory().createDeleteComponentServicesStep(productKey, componentKey, isTryStopServices);
	}

	@Nonnull
	private IStep planDeleteComponentPathsStep(final ProductKey productKey,
			final ComponentKey componentKey)
	{
		return factory().createDeleteComponentPathsStep(productKey, componentKey);
	}

	@Nonnull
	private IStep planDeleteComponentFilesStep(final ProductKey productKey,
			final ComponentKey componentKey,
			final ProgressTracker progressTracker)
	{
		return factory().createDeleteComponentFilesStep(productKey, componentKey, progressTracker);
	}

	@Nonnull
	private IStep planDeleteProductFiles(final ProductUninstallationParams params,
			@Nullable final ProgressTracker progressTracker)
	{
		// The tracker is marked nullable here, but the only caller in this class passes the
		// product's tracker.
		return factory().createDeleteProductFilesStep(params, progressTracker);
	}

	@Nonnull
	private IStep planCopyProductFiles(final ProductInstallationParams installParams,
			final ProgressTracker progressTracker,
			final InstallationSuspensionRoutine installationSuspensionRoutine)
	{
		// The product's own bytes are truncated to whole megabytes; under 1 MB gives 0 and so a
		// zero per-MB weight.
		final BigInteger ownProductBytes = getProductOwnDiskSize(installParams);
		final BigInteger ownProductMb = ownProductBytes.divide(BigInteger.valueOf(1024 * 1024));

		final BigInteger totalBytes = getProductDiskSize(installParams.getKey(), installParams.getSelectedComponents());

		// Share of the total size taken by product files, four places half-up; e.g. 3 MB own out
		// of 12 MB gives 0.2500, and 0.25 over 3 MB rounds down at scale 2 to 0.08. A zero total
		// gives 0.0.
		final double productFilesWeight = totalBytes.compareTo(BigInteger.ZERO) > 0
				? new BigDecimal(ownProductBytes).divide(new BigDecimal(totalBytes), 4, RoundingMode.HALF_UP).doubleValue()
				: 0.0;
		final BigDecimal productFilesMbWeight = ownProductMb.compareTo(BigInteger.ZERO) > 0
				? new BigDecimal(productFilesWeight).divide(new BigDecimal(ownProductMb), 1)
				: BigDecimal.ZERO;
		return factory().createCopyProductFilesStep(installParams, productFilesWeight, productFilesMbWeight, progressTracker,
				installationSuspensionRoutine);
	}

	@Nonnull
	private BigInteger getProductDiskSize(final ProductKey productKey,
			final Set<ComponentKey> componentsToInstall)
	{
		final DistroProductInfo product = this.distroDataService.getProduct(productKey);
		// The byte count depends on the component set passed, so installation and modification get
		// different totals for the same product.
		return product.getRequiredDiskSpace(componentsToInstall).toBytes();
	}

	@Nonnull
	private BigInteger getProductOwnDiskSize(final ProductInstallationParams params)
	{
		final DistroProductInfo product = this.distroDataService.getProduct(params.getKey());
		return product.getOwnSize().toBytes();
	}

	@Nonnull
	private List<IStep> planComponentInstallation(final ProductKey productKey,
			final ComponentKey componentKey,
			final double compWeight,
			final BigDecimal compMbWeight,
			final BigInteger rawCompSizeBytes,
			final ProgressTracker progressTracker,
			final InstallationSuspensionRoutine installationSuspensionRoutine,
			@Nullable final IUserParameters userParameters,
			@Nullable final UserConfiguredDeploymentParameters userConfiguredDeploymentParameters,
			final boolean tryStopServices)
	{
		// Per component: file copy, optional host integrations, ring module registration, chassis
		// app instance, optional deployment settings and service creation, then path export.
		final List<IStep> componentSteps = new ArrayList<>(10);

		componentSteps.add(
			factory().createCopyComponentFilesStep(productKey,
				componentKey,
				compWeight, compMbWeight,
				rawCompSizeBytes,
				progressTracker,
				installationSuspensionRoutine));

		if(areShortcutsSupported())
		{
			componentSteps.add(
				factory().createCreateComponentShortcutsStep(productKey, componentKey, userConfiguredDeploymentParameters));
		}
		if(areUriSchemesSupported())
		{
			componentSteps.add(
				factory().createRegisterComponentUriSchemesStep(productKey, componentKey));
		}
		if(areMacosAppsSupported())
		{
			componentSteps.add(
					factory().createRegisterComponentMacosApplicationsStep(productKey, componentKey));
		}
		componentSteps.add(
			factory().createRegisterRingModulesStep(productKey, componentKey));
		// The chassis app instance is listed after ring module registration and before deployment
		// settings and service creation.
		componentSteps.add(
			factory().createCreateComponentChassisAppsInstanceStep(productKey, componentKey, userParameters));
		// Deployment settings are managed only when a port was configured for this component.
		if (userConfiguredDeploymentParameters != null
				&& userConfiguredDeploymentParameters.getComponentPort(componentKey) != null)
		{
			componentSteps.add(
				factory().createManageDeploymentSettingsStep(userConfiguredDeploymentParameters, productKey, componentKey, userParameters));
		}
		// Service creation is planned unless deployment parameters disable it; null parameters
		// mean it is planned. isComponentGoingToStartServices uses the same test with the same
		// parameters, so a start step is planned only where this creation step was.
		if (userConfiguredDeploymentParameters == null
				|| !userConfiguredDeploymentParameters.isServiceCreationDisabled())
		{
			componentSteps.add(
				factory().createCreateComponentServicesStep(productKey, componentKey, userParameters, tryStopServices));
		}
		componentSteps.add(
			factory().createExportComponentPathStep(productKey, componentKey));

		return componentSteps;
	}

	private boolean isComponentGoingToStartServices(final ProductKey productKey,
			final ComponentKey componentKey,
			@Nullable final UserConfiguredDeploymentParameters userConfiguredDeploymentParameters)
	{
		// Looks up the component by product, id and version string; anything but exactly one match
		// throws IllegalStateException.
		final Set<DistroComponentInfo> compInfos = this.distroDataService.findDistroComponentInfos(productKey, componentKey.getId(),
				componentKey.getVersion().toString());

		Preconditions.checkState(compInfos != null && !compInfos.isEmpty(),
				"Cannot find component " + componentKey + " in a distro");
		Preconditions.checkState(compInfos.size() == 1,
				"There are " + compInfos.size() + " found for " + componentKey + " in a distro");

		final DistroComponentInfo compInfo = compInfos.iterator().next();

		final ComponentChassisApp chassisApp = compInfo.getChassisApp();

		// A component without a chassis app has no services to start.
		if (chassisApp == null)
		{
			return false;
		}

		// Matches the test in planComponentInstallation that skips service creation.
		if (userConfiguredDeploymentParameters != null && userConfiguredDeploymentParameters.isServiceCreationDisabled())
		{
			return false;
		}

		// True when at least one declared service is not marked stopped; an empty service list
		// gives false.
		return chassisApp.getServices().stream().anyMatch(cs -> !cs.isStopped());
	}

	/**
	 * Each host rule is evaluated from the OS type on every call, so planning follows the current
	 * environment.
	 */
	private boolean areShortcutsSupported()
	{
		return HostShortcutsSupportRule.areShortcutsSupported(env.getOsType());
	}

	private boolean areUriSchemesSupported()
	{
		return HostUriSchemesSupportRule.areUriSchemesSupported(env.getOsType());
	}

	private boolean areMacosAppsSupported()
	{
		return HostMacosApplicationsSupportRule.areMacosApplicationsSupported(env.getOsType());
	}

	private StepsFactory factory()
	{
		return this.factory.get();
	}
	private ProgressTracker progressTracker()
	{
		return this.progressTrackerProvider.get();
	}

	/**
	 * Selects the direction in which sortComponents places Java components.
	 */
	@VisibleForTesting
	enum ComponentsSortType {
		PREPARE_TO_INSTALL, PREPARE_TO_UNINSTALL
	};

	/**
	 * Sorts components so that java components go last on uninstallation and go first on installation.
	 *
	 * @param components - input components. A copy is created. No modification is made.
	 * @param sortType - kind of operation the components are sorted for
	 * @return ret - sorted components
	 */
	@Nonnull
	@VisibleForTesting
	static List<ComponentKey> sortComponents(final Set<ComponentKey> components, ComponentsSortType sortType)
	{
		// The comparator only separates Java from non-Java components; List.sort is stable, so
		// each group keeps the set's iteration order.
		List<ComponentKey> ret = new ArrayList<>(components);
		// With coeff 1, a Java a against a non-Java b compares as 1, placing Java after; with -1
		// it compares as -1, placing Java first.
		int coeff = sortType == ComponentsSortType.PREPARE_TO_UNINSTALL ? 1 : -1;

		ret.sort((a, b) -> {
			// A component counts as Java when JavaComponentInfo finds an entry for its id.
			int aIsJava = JavaComponentInfo.findByComponentId(a.getId()).isPresent() ? 1 : 0;
			int bIsJava = JavaComponentInfo.findByComponentId(b.getId()).isPresent() ? 1 : 0;
			return coeff * (aIsJava - bIsJava);
		});

		return ret;
	}
}
