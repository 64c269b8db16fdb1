/*
 * Builds the step objects that installation, modification and uninstallation plans are made of,
 * wiring each one with services injected into this factory. Each creator checks its arguments with
 * Guava preconditions, works out a readable product or component name, obtains action objects from
 * the matching providers, and passes everything to the step's constructor. Names for items coming
 * from the distribution are read from distroDataService, while names for items being removed or
 * modified are read from targetHostService, so those creators throw when the item is not
 * installed. The factory keeps no state of its own between calls beyond its injected dependencies,
 * so creators can be called in any order.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.chassis.gears.env.IEnvironment;
import com._1c.chassis.gears.env.OsType;
import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.chassis.os.hw.IHardwareProfile;
import com._1c.chassis.os.user.linux.ILinuxUserService;
import com._1c.chassis.os.user.windows.IWindowsUserService;
import com._1c.installer.chassis.app.support.IChassisAppConfigHostAndPortManager;
import com._1c.installer.chassis.app.support.IChassisAppInstanceManager;
import com._1c.installer.chassis.app.support.IChassisAppServiceManager;
import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.info.IInstallerInfoService;
import com._1c.installer.logic.impl.session.core.InstallerComponentVersionsAnalyzer;
import com._1c.installer.logic.impl.session.core.ParametersResolver;
import com._1c.installer.logic.impl.session.distro.DistroSignatureStatusValidator;
import com._1c.installer.logic.impl.session.gate.host.FileOperations;
import com._1c.installer.logic.impl.session.gate.host.TargetDiskService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.gate.inventory.InventoryState;
import com._1c.installer.logic.impl.session.host.TargetHostService;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.AppendToPathEnvAction;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.CollectUnchangedFilesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.CopyFilesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.CreateShortcutsAction;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.DeleteFilesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.DeleteFromPathEnvAction;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.DeleteShortcutsAction;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.RegisterMacosApplicationsAction;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.RegisterUriSchemesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.UnregisterMacosApplicationsAction;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.UnregisterUriSchemesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.IStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.InstallationSuspensionRoutine;
import com._1c.installer.logic.impl.session.install.plan.steps.base.ProgressTracker;
import com._1c.installer.logic.session.install.IUserParameters;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.installer.logic.session.install.LinuxUserParameters;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.logic.session.install.ProductModificationParams;
import com._1c.installer.logic.session.install.ProductUninstallationParams;
import com._1c.installer.logic.session.install.UserConfiguredDeploymentParameters;
import com._1c.installer.logic.session.install.WindowsUserParameters;
import com._1c.installer.ring.support.IRingCommandRegistry;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;

/**
 * Steps fabric for different cases, including planning and execution.
 */
public class StepsFactory {
    /**
     * Inventory handed to most steps built here; the factory itself never calls it, it only
     * forwards the reference.
     */
    @Inject
    private CentralInventory centralInventory;
    /**
     * Read directly by createManageProductUserStep to match the running OS type against the kind
     * of user parameters supplied, and also given to the prerequisites step.
     */
    @Inject
    private IEnvironment environment;
    /**
     * Only the prerequisites step receives this service.
     */
    @Inject
    private TargetDiskService targetDiskService;
    /**
     * Forwarded to the prerequisites step, the four inventory-version steps and the
     * old-singleton-files step.
     */
    @Inject
    private InventoryState inventoryState;
    /**
     * Supplies display names for products and components taken from the distribution, and is
     * handed to steps that need distribution content; a key it does not know breaks every
     * distro-name lookup below.
     */
    @Inject
    private IDistroDataService distroDataService;
    /**
     * Used only for name lookups of installed items in getInstalledProductName and
     * getInstalledComponentName; it is never passed to a step.
     */
    @Inject
    private TargetHostService targetHostService;
    /**
     * Inventory operations shared by most steps that register, unregister, create or delete
     * installed artefacts.
     */
    @Inject
    private IInventoryOperations inventoryOperations;
    /**
     * Only the prerequisites step receives this validator.
     */
    @Inject
    private DistroSignatureStatusValidator distroSignatureStatusValidator;

    /**
     * Yields AppendToPathEnvAction; only the two export-path creators ask it for an action, each
     * pairing it with a delete-from-path action.
     */
    @Inject
    private Provider<AppendToPathEnvAction> updatePathEnvActionProvider;

    /**
     * Actions are held behind providers so that get() is called at the moment each step is built
     * instead of once at injection; whether each call returns a new object depends on how the
     * binding is scoped.
     */
    @Inject
    private Provider<CopyFilesAction> copyFilesActionProvider;
    @Inject
    private Provider<CreateShortcutsAction> createShortcutsActionProvider;
    @Inject
    private Provider<RegisterUriSchemesAction> registerUriSchemesActionProvider;
    @Inject
    private Provider<RegisterMacosApplicationsAction> registerMacosAppsActionProvider;
    /**
     * Used by the component and installer path-deletion steps and by both export-path steps.
     */
    @Inject
    private Provider<DeleteFromPathEnvAction> deleteFromPathEnvActionProvider;
    /**
     * Only createCopyComponentFilesStep asks for this action, together with a copy action.
     */
    @Inject
    private Provider<CollectUnchangedFilesAction> collectUnchangedFilesActionProvider;
    /**
     * Shared by the step that installs ring modules and the step that deletes them.
     */
    @Inject
    private IRingCommandRegistry ringCommandRegistry;
    @Inject
    private Provider<DeleteFilesAction> deleteFilesActionProvider;
    @Inject
    private Provider<DeleteShortcutsAction> deleteShortcutsActionProvider;
    @Inject
    private Provider<UnregisterUriSchemesAction> unregisterUriSchemesActionProvider;
    @Inject
    private Provider<UnregisterMacosApplicationsAction> unregisterMacosAppsActionProvider;
    /**
     * Resolved with get() once for each prerequisites step created.
     */
    @Inject
    private Provider<InstallerComponentVersionsAnalyzer> installerAnalyzerProvider;
    @Inject
    private Provider<FileOperations> fileOperationsProvider;

    /**
     * The prerequisites step receives this provider unresolved; createManageProductUserStep calls
     * get() only in its Linux branch.
     */
    @Inject
    private Provider<ILinuxUserService> linuxUserServiceProvider;
    /**
     * Passed unresolved to the prerequisites step; createManageProductUserStep calls get() only in
     * its Windows branch.
     */
    @Inject
    private Provider<IWindowsUserService> windowsUserServiceProvider;
    /**
     * Passed unresolved to the prerequisites step, which decides whether to resolve it.
     */
    @Inject
    private Provider<IHardwareProfile> hardwareProfileProvider;
    @Inject
    private Provider<ParametersResolver> parametersResolverProvider;

    /**
     * Only the prerequisites step receives this service.
     */
    @Inject
    private IInstallerInfoService installerInfoService;
    /**
     * Service manager given to the steps that create, start and delete component services.
     */
    @Inject
    private IChassisAppServiceManager chassisAppServiceManager;
    /**
     * Instance manager given to the instance, services and deployment-settings steps.
     */
    @Inject
    private IChassisAppInstanceManager chassisAppInstanceManager;
    /**
     * Same interface type as chassisAppServiceManager, but only the prerequisites step receives
     * this field.
     */
    @Inject
    private IChassisAppServiceManager serviceManager;
    /**
     * Only the deployment-settings step receives this manager.
     */
    @Inject
    private IChassisAppConfigHostAndPortManager chassisAppConfigHostAndPortManager;

    /**
     * Named binding "InstallerLocale"; forwarded to the prerequisites step and to the component
     * and product file-deletion steps.
     */
    @SuppressWarnings("SpellCheckingInspection")
    @Inject
    @Named("InstallerLocale")
    private Locale locale;

    /**
     * Builds the prerequisite check for a whole request. The analyzer is resolved here with get(),
     * while the Windows user, Linux user and hardware providers are handed over unresolved,
     * leaving the step to obtain them if it needs them. Only the request is validated: a null
     * request raises IllegalArgumentException before any dependency is touched.
     */
    @Nonnull
    public CheckPrerequisitesStep createCheckPrerequisitesStep(InstallationActionRequest request) {
        checkArgument(request != null, "request must not be null");
        return new CheckPrerequisitesStep(environment, targetDiskService,
                centralInventory, inventoryState, distroDataService, installerAnalyzerProvider.get(), request,
                distroSignatureStatusValidator, windowsUserServiceProvider, linuxUserServiceProvider, hardwareProfileProvider, locale, installerInfoService, serviceManager);
    }

    /**
     * This step receives nothing but the request; none of the injected services reach it.
     */
    @Nonnull
    public DeleteConfirmedDirectoriesStep createDeleteConfirmedDirectoriesStep(InstallationActionRequest request) {
        checkArgument(request != null, "request must not be null");
        return new DeleteConfirmedDirectoriesStep(request);
    }

    /**
     * Wraps child steps already built by the caller for one product being installed. The product
     * name is looked up in the distribution, so the key must be known to distroDataService; the
     * step list is forwarded without reordering, so execution order is decided by whoever built
     * it.
     */
    @Nonnull
    public InstallProductStep createInstallProductStep(ProductInstallationParams productParams,
                                                       List<IStep> steps,
                                                       ProgressTracker progressTracker,
                                                       InstallationSuspensionRoutine installationSuspensionRoutine) {
        checkArgument(productParams != null, "productParams must not be null");
        checkArgument(steps != null, "steps must not be null");
        checkArgument(progressTracker != null, "progressTracker must not be null");
        checkArgument(installationSuspensionRoutine != null, "installationSuspensionRoutine must not be null");
        return new InstallProductStep(
                productParams,
                getDistroProductName(productParams.getKey()),
                steps,
                progressTracker,
                installationSuspensionRoutine);
    }

    /**
     * Builds the file-copy step for a single component, taking both a copy action and a
     * collect-unchanged-files action from their providers. The two weights and the raw byte size
     * are forwarded untouched and are not validated, so zero or negative values reach the step as
     * given. Only the product name is resolved; no component name is computed here.
     */
    @Nonnull
    public CopyComponentFilesStep createCopyComponentFilesStep(
            ProductKey productKey, ComponentKey componentKey, double compWeight, BigDecimal compMbWeight,
            BigInteger rawCompSizeBytes, ProgressTracker progressTracker,
            InstallationSuspensionRoutine installationSuspensionRoutine) {
        checkArgument(productKey != null, "productKey must not be null");
        checkArgument(componentKey != null, "componentKey must not be null");
        checkArgument(progressTracker != null, "progressTracker must not be null");
        checkArgument(installationSuspensionRoutine != null, "installationSuspensionRoutine must not be null");
        String productName = getDistroProductName(productKey);
        return new CopyComponentFilesStep(
                centralInventory,
                inventoryOperations,
                distroDataService,
                copyFilesActionProvider.get(),
                collectUnchangedFilesActionProvider.get(),
                productKey,
                componentKey,
                compWeight,
                compMbWeight,
                rawCompSizeBytes,
                progressTracker,
                installationSuspensionRoutine,
                productName);
    }

    /**
     * There is no argument check here: a null installParams fails with NullPointerException on
     * getKey() rather than the IllegalArgumentException most creators raise. The name comes from
     * the distribution.
     */
    @Nonnull
    public InstallProductCommitInventoryStep createInstallProductCommitInventoryStep(
            ProductInstallationParams installParams) {
        String productName = getDistroProductName(installParams.getKey());
        return new InstallProductCommitInventoryStep(
                centralInventory,
                productName);
    }

    /**
     * The name comes from the installed product, so this must be built while targetHostService
     * still reports it; otherwise getInstalledProductName throws IllegalArgumentException. A null
     * argument fails with NullPointerException, as there is no check.
     */
    @Nonnull
    public UninstallProductCommitInventoryStep createUninstallProductCommitInventoryStep(
            ProductUninstallationParams installParams) {
        String productName = getInstalledProductName(installParams.getKey());
        return new UninstallProductCommitInventoryStep(
                centralInventory,
                productName);
    }

    /**
     * Like the uninstall variant, the product must still be reported as installed by
     * targetHostService when this is built, and a null argument is not checked.
     */
    @Nonnull
    public ModifyProductCommitInventoryStep createModifyProductCommitInventoryStep(
            ProductModificationParams modificationParams) {
        String productName = getInstalledProductName(modificationParams.getKey());
        return new ModifyProductCommitInventoryStep(
                centralInventory,
                productName);
    }

    /**
     * The installer commit step needs no parameters and no name, only the inventory.
     */
    @Nonnull
    public InstallReinstallInstallerCommitInventoryStep createInstallReinstallInstallerCommitInventoryStep() {
        return new InstallReinstallInstallerCommitInventoryStep(centralInventory);
    }

    /**
     * Both names come from the installed set, so both the product and the component must be
     * installed or IllegalArgumentException is thrown. The progress tracker may be null and is
     * forwarded as is; the component name carries the component's own version, not the product's.
     */
    @Nonnull
    public DeleteComponentFilesStep createDeleteComponentFilesStep(
            ProductKey productKey,
            ComponentKey componentKey,
            @Nullable ProgressTracker progressTracker) {
        checkArgument(productKey != null, "productKey must be not null");
        checkArgument(componentKey != null, "componenyKey must be not null");
        String productName = getInstalledProductName(productKey);
        String componentName = getInstalledComponentName(productKey, componentKey);
        return new DeleteComponentFilesStep(
                centralInventory,
                locale,
                deleteFilesActionProvider.get(), productKey, componentKey, progressTracker,
                productName,
                componentName);
    }

    /**
     * productKey is only used to resolve the two names; the step itself receives just the
     * component key, plus the ring command registry it needs to remove modules.
     */
    @Nonnull
    public DeleteRingModulesStep createDeleteRingModulesStep(ProductKey productKey, ComponentKey componentKey) {
        checkArgument(productKey != null, "productKey must be not null");
        checkArgument(componentKey != null, "componenyKey must be not null");
        String productName = getInstalledProductName(productKey);
        String componentName = getInstalledComponentName(productKey, componentKey);
        return new DeleteRingModulesStep(centralInventory, inventoryOperations, ringCommandRegistry,
                componentKey, productName, componentName);
    }


    /**
     * Product-level unregistration; the name must resolve from the installed set.
     */
    @Nonnull
    public UnregisterProductStep createUnregisterProductStep(ProductUninstallationParams params) {
        checkArgument(params != null, "params must be not null");
        String productName = getInstalledProductName(params.getKey());
        return new UnregisterProductStep(centralInventory, params, productName);
    }

    /**
     * Product-level counterpart of createDeleteComponentFilesStep: the tracker may be null and the
     * locale is forwarded alongside a delete-files action.
     */
    @Nonnull
    public DeleteProductFilesStep createDeleteProductFilesStep(ProductUninstallationParams params,
                                                               @Nullable ProgressTracker progressTracker) {
        checkArgument(params != null, "params must be not null");
        String productName = getInstalledProductName(params.getKey());
        return new DeleteProductFilesStep(centralInventory,
                locale,
                deleteFilesActionProvider.get(),
                params, progressTracker, productName);
    }

    /**
     * Obtains a delete-shortcuts action and passes the uninstallation params whole, so the step
     * reads the product key from them.
     */
    @Nonnull
    public DeleteProductShortcutsStep createDeleteProductShortcutsStep(ProductUninstallationParams params) {
        checkArgument(params != null, "params must be not null");
        String productName = getInstalledProductName(params.getKey());
        return new DeleteProductShortcutsStep(centralInventory,
                inventoryOperations,
                deleteShortcutsActionProvider.get(), params, productName);
    }

    /**
     * Component-level shortcut removal; both product and component must be installed for the name
     * lookups to succeed.
     */
    @Nonnull
    public DeleteComponentShortcutsStep createDeleteComponentShortcutsStep(
            ProductKey productKey, ComponentKey componentKey) {
        checkArgument(productKey != null, "productKey must be not null");
        checkArgument(componentKey != null, "componentKey must be not null");
        String productName = getInstalledProductName(productKey);
        String componentName = getInstalledComponentName(productKey, componentKey);
        return new DeleteComponentShortcutsStep(centralInventory,
                inventoryOperations,
                deleteShortcutsActionProvider.get(), productKey, productName, componentKey, componentName);
    }

    /**
     * Product-level URI scheme removal, using an unregister-URI-schemes action from its provider.
     */
    @Nonnull
    public UnregisterProductUriSchemesStep createUnregisterProductUriSchemesStep(ProductUninstallationParams params) {
        checkArgument(params != null, "params must be not null");
        String productName = getInstalledProductName(params.getKey());
        return new UnregisterProductUriSchemesStep(centralInventory,
                inventoryOperations,
                unregisterUriSchemesActionProvider.get(), params, productName);
    }

    /**
     * Component-level URI scheme removal; the keys are checked before either name lookup runs.
     */
    @Nonnull
    public UnregisterComponentUriSchemesStep createUnregisterComponentUriSchemesStep(
            ProductKey productKey, ComponentKey componentKey) {
        checkArgument(productKey != null, "productKey must be not null");
        checkArgument(componentKey != null, "componentKey must be not null");
        String productName = getInstalledProductName(productKey);
        String componentName = getInstalledComponentName(productKey, componentKey);
        return new UnregisterComponentUriSchemesStep(centralInventory,
                inventoryOperations,
                unregisterUriSchemesActionProvider.get(),
                productKey, productName, componentKey, componentName);
    }

    /**
     * Product-level macOS application unregistration; nothing here checks the operating system, so
     * any OS filtering is left to callers or to the step.
     */
    @Nonnull
    public UnregisterProductMacosApplicationsStep createUnregisterProductMacosApplicationsStep(
            ProductUninstallationParams params) {
        checkArgument(params != null, "params must be not null");
        String productName = getInstalledProductName(params.getKey());
        return new UnregisterProductMacosApplicationsStep(
                centralInventory,
                inventoryOperations,
                unregisterMacosAppsActionProvider.get(),
                params,
                productName);
    }

    /**
     * Component-level macOS application unregistration, resolving both names from the installed
     * set.
     */
    @Nonnull
    public UnregisterComponentMacosApplicationsStep createUnregisterComponentMacosApplicationsStep(
            ProductKey productKey, ComponentKey componentKey) {
        checkArgument(productKey != null, "productKey must be not null");
        checkArgument(componentKey != null, "componentKey must be not null");
        String productName = getInstalledProductName(productKey);
        String componentName = getInstalledComponentName(productKey, componentKey);
        return new UnregisterComponentMacosApplicationsStep(
                centralInventory,
                inventoryOperations,
                unregisterMacosAppsActionProvider.get(),
                productKey, productName, componentKey, componentName);
    }

    /**
     * Removes a component's PATH entries with a delete-from-path action; the step gets the
     * component key but not the product key.
     */
    @Nonnull
    public DeleteComponentPathsStep createDeleteComponentPathsStep(ProductKey productKey, ComponentKey componentKey) {
        checkArgument(productKey != null, "productKey must be not null");
        checkArgument(componentKey != null, "componentKey must be not null");
        String productName = getInstalledProductName(productKey);
        String componentName = getInstalledComponentName(productKey, componentKey);
        return new DeleteComponentPathsStep(
                centralInventory, componentKey,
                deleteFromPathEnvActionProvider.get(),
                productName, componentName);
    }

    /**
     * The isTryStopServices flag is forwarded untouched; the step receives the product key as well
     * as the component key, unlike the ring-module and path deletion steps.
     */
    @Nonnull
    public DeleteComponentServicesStep createDeleteComponentServicesStep(
            ProductKey productKey, ComponentKey componentKey, boolean isTryStopServices) {
        checkArgument(productKey != null, "productKey must be not null");
        checkArgument(componentKey != null, "componentKey must be not null");
        String productName = getInstalledProductName(productKey);
        String componentName = getInstalledComponentName(productKey, componentKey);
        return new DeleteComponentServicesStep(
                centralInventory,
                inventoryOperations,
                chassisAppServiceManager,
                productKey,
                productName, componentKey, componentName, isTryStopServices);
    }

    /**
     * Installer PATH cleanup takes no parameters and resolves no name.
     */
    @Nonnull
    public DeleteInstallerPathsStep createDeleteInstallerPathsStep() {
        return new DeleteInstallerPathsStep(
                centralInventory,
                inventoryOperations,
                deleteFromPathEnvActionProvider.get());
    }

    /**
     * Wraps child steps for one product being uninstalled. The name must resolve from the
     * installed set, so this has to be built before anything makes targetHostService stop
     * reporting the product. No suspension routine is taken, unlike the install and modify
     * wrappers.
     */
    @Nonnull
    public UninstallProductStep createUninstallProductStep(ProductUninstallationParams params,
                                                           List<IStep> steps,
                                                           ProgressTracker progressTracker) {
        checkArgument(params != null, "params must be not null");
        checkArgument(steps != null, "steps must be not null");
        checkArgument(progressTracker != null, "progressTracker must be not null");
        final String productName = getInstalledProductName(params.getKey());
        checkState(productName != null, "Product " + params.getKey() + " must present in the inventory.");

        return new UninstallProductStep(
                params,
                productName,
                steps,
                centralInventory,
                progressTracker
        );
    }

    /**
     * Wraps child steps for one product being modified. params, steps and progressTracker are
     * checked, but installationSuspensionRoutine is not, so a null routine reaches the step as
     * given.
     */
    @Nonnull
    public ModifyProductStep createModifyProductStep(ProductModificationParams params,
                                                     List<IStep> steps,
                                                     ProgressTracker progressTracker,
                                                     InstallationSuspensionRoutine installationSuspensionRoutine) {
        checkArgument(params != null, "params must be not null");
        checkArgument(steps != null, "steps must be not null");
        checkArgument(progressTracker != null, "progressTracker must be not null");
        final String productName = getInstalledProductName(params.getKey());
        checkState(productName != null, "Product " + params.getKey() + " must present in the inventory.");

        return new ModifyProductStep(
                params, productName, steps, progressTracker, installationSuspensionRoutine, centralInventory);
    }

    /**
     * Inventory-version step for installing or reinstalling the installer itself; it needs the
     * request but no product name.
     */
    @Nonnull
    public CreateInstallReinstallInstallerInventoryVersionStep
            createCreateInstallReinstallInstallerInventoryVersionStep(InstallationActionRequest request) {
        checkArgument(request != null, "request must be not null");
        return new CreateInstallReinstallInstallerInventoryVersionStep(centralInventory, inventoryState, request);
    }

    /**
     * Uses the distribution name because the product is not yet installed when an install is
     * planned.
     */
    @Nonnull
    public CreateInstallProductInventoryVersionStep createCreateInstallProductInventoryVersionStep(
            InstallationActionRequest request, ProductInstallationParams installParams
    ) {
        checkArgument(request != null, "request must be not null");
        checkArgument(installParams != null, "installParams must be not null");
        String productName = getDistroProductName(installParams.getKey());
        return new CreateInstallProductInventoryVersionStep(centralInventory, inventoryState, request, productName);
    }

    /**
     * Uses the installed name, so the product must be present on the target host when this is
     * built.
     */
    @Nonnull
    public CreateUninstallProductInventoryVersionStep createCreateUninstallProductInventoryVersionStep(
            InstallationActionRequest request, ProductUninstallationParams uninstallParams
    ) {
        checkArgument(request != null, "request must be not null");
        checkArgument(uninstallParams != null, "uninstallParams must be not null");
        String productName = getInstalledProductName(uninstallParams.getKey());
        return new CreateUninstallProductInventoryVersionStep(centralInventory, inventoryState,
                request, productName);
    }

    /**
     * Uses the installed name, as the product being modified must already be installed.
     */
    @Nonnull
    public CreateModifyProductInventoryVersionStep createCreateModifyProductInventoryVersionStep(
            InstallationActionRequest request, ProductModificationParams modifyParams) {
        checkArgument(request != null, "request must be not null");
        checkArgument(modifyParams != null, "modifyParams must be not null");
        String productName = getInstalledProductName(modifyParams.getKey());
        return new CreateModifyProductInventoryVersionStep(centralInventory, inventoryState, request, productName);
    }

    public IStep planProductModificationStep(ProductModificationParams modifyParams) {
        checkArgument(modifyParams != null, "modifyParams must not be null");
        final String productName = getInstalledProductName(modifyParams.getKey());
        return new ModifyProductRegistrationStep(centralInventory, distroDataService, modifyParams, productName);
    }

    /**
     * The name comes from the distribution even though the step deals with older files; a
     * FileOperations instance is obtained from its provider for each step.
     */
    public DeleteOldSingletonFilesStep createDeleteOldSingletonFilesStep(InstallationActionRequest request,
                                                                         ProductKey productKey) {
        checkArgument(request != null, "request must not be null");
        checkArgument(productKey != null, "productKey must not be null");
        final String productName = getDistroProductName(productKey);
        return new DeleteOldSingletonFilesStep(inventoryState, fileOperationsProvider.get(),
                request, productName);
    }

    /**
     * Only componentKey is checked; productKey is dereferenced by both name lookups, so it must
     * also be non-null. The component name comes from the distribution and, unlike installed
     * component names, carries no version suffix.
     */
    @Nonnull
    public InstallRingModulesStep createRegisterRingModulesStep(ProductKey productKey, ComponentKey componentKey) {
        checkArgument(componentKey != null, "componentKey must not be null");
        final String productName = getDistroProductName(productKey);
        final String componentName = getDistroComponentName(productKey, componentKey);
        return new InstallRingModulesStep(centralInventory, inventoryOperations, ringCommandRegistry,
                distroDataService, productKey, componentKey,
                productName,
                componentName);
    }

    /**
     * Wrapper for the child steps of a fresh installer installation; it gets no services.
     */
    @Nonnull
    public InstallInstallerStep createInstallInstallerStep(List<IStep> steps) {
        checkArgument(steps != null, "steps must not be null");
        return new InstallInstallerStep(steps);
    }

    /**
     * Same shape as createInstallInstallerStep, used for reinstalling the installer.
     */
    @Nonnull
    public ReinstallInstallerStep createReinstallInstallerStep(List<IStep> steps) {
        checkArgument(steps != null, "steps must not be null");
        return new ReinstallInstallerStep(steps);
    }

    /**
     * The installer creators from here to createDeleteInstallerFilesStep take no arguments and
     * resolve no names; each simply combines the inventory services with one action from its
     * provider, when the step needs one.
     */
    @Nonnull
    public RegisterInstallerStep createRegisterInstallerStep() {
        return new RegisterInstallerStep(centralInventory, distroDataService, inventoryOperations);
    }

    @Nonnull
    public UnregisterInstallerStep createUnregisterInstallerStep() {
        return new UnregisterInstallerStep(centralInventory, inventoryOperations);
    }

    /**
     * Takes a copy action from its provider; unlike the component copy step it gets no
     * collect-unchanged-files action, weights or tracker.
     */
    @Nonnull
    public CopyInstallerFilesStep createCopyInstallerFilesStep() {
        return new CopyInstallerFilesStep(centralInventory, inventoryOperations, distroDataService,
                copyFilesActionProvider.get());
    }

    @Nonnull
    public CreateInstallerShortcutsStep createCreateInstallerShortcutsStep() {
        return new CreateInstallerShortcutsStep(centralInventory, inventoryOperations, distroDataService,
                createShortcutsActionProvider.get());
    }

    @Nonnull
    public DeleteInstallerShortcutsStep createDeleteInstallerShortcutsStep() {
        return new DeleteInstallerShortcutsStep(centralInventory,
                inventoryOperations,
                deleteShortcutsActionProvider.get());
    }

    @Nonnull
    public RegisterInstallerUriSchemesStep createRegisterInstallerUriSchemesStep() {
        return new RegisterInstallerUriSchemesStep(centralInventory, inventoryOperations, distroDataService,
                registerUriSchemesActionProvider.get());
    }

    @Nonnull
    public UnregisterInstallerUriSchemesStep createUnregisterInstallerUriSchemesStep() {
        return new UnregisterInstallerUriSchemesStep(
                centralInventory,
                inventoryOperations,
                unregisterUriSchemesActionProvider.get());
    }

    @Nonnull
    public RegisterInstallerMacosApplicationsStep createRegisterInstallerMacosApplicationsStep() {
        return new RegisterInstallerMacosApplicationsStep(
                centralInventory,
                inventoryOperations,
                distroDataService,
                registerMacosAppsActionProvider.get());
    }

    @Nonnull
    public UnregisterInstallerMacosApplicationsStep createUnregisterInstallerMacosApplicationsStep() {
        return new UnregisterInstallerMacosApplicationsStep(
                centralInventory, inventoryOperations, unregisterMacosAppsActionProvider.get());
    }

    /**
     * Note the constructor order here puts the action first, before the inventory and its
     * operations.
     */
    @Nonnull
    public DeleteInstallerFilesStep createDeleteInstallerFilesStep() {
        return new DeleteInstallerFilesStep(deleteFilesActionProvider.get(),
                centralInventory,
                inventoryOperations);
    }

    /**
     * Product registration during install; the name comes from the distribution and the params are
     * passed whole.
     */
    @Nonnull
    public RegisterProductStep createRegisterProductStep(ProductInstallationParams productParams) {
        checkArgument(productParams != null, "productParams must not be null");
        final String productName = getDistroProductName(productParams.getKey());
        return new RegisterProductStep(centralInventory, distroDataService, productParams, productName);
    }

    /**
     * Product-level copy step; weight and mbWeight are forwarded unchecked, while the tracker and
     * suspension routine must be non-null.
     */
    @Nonnull
    public CopyProductFilesStep createCopyProductFilesStep(
            ProductInstallationParams productParams, double weight, BigDecimal mbWeight,
            ProgressTracker progressTracker, InstallationSuspensionRoutine installationSuspensionRoutine) {
        checkArgument(productParams != null, "productParams must not be null");
        checkArgument(progressTracker != null, "progressTracker must not be null");
        checkArgument(installationSuspensionRoutine != null, "installationSuspensionRoutine must not be null");

        final String productName = getDistroProductName(productParams.getKey());
        return new CopyProductFilesStep(centralInventory, inventoryOperations, distroDataService,
                copyFilesActionProvider.get(), productParams, weight, mbWeight, progressTracker,
                installationSuspensionRoutine,
                productName);
    }

    /**
     * Obtains a create-shortcuts action for the product; the name comes from the distribution.
     */
    @Nonnull
    public CreateProductShortcutsStep createCreateProductShortcutsStep(ProductInstallationParams productParams) {
        checkArgument(productParams != null, "productParams must not be null");
        final String productName = getDistroProductName(productParams.getKey());
        return new CreateProductShortcutsStep(centralInventory, inventoryOperations, distroDataService,
                createShortcutsActionProvider.get(), productParams, productName);
    }

    /**
     * userParameters may be null and is forwarded as is; both names come from the distribution,
     * the component one without a version suffix.
     */
    @Nonnull
    public CreateComponentInstanceStep createCreateComponentChassisAppsInstanceStep(
            ProductKey productKey, ComponentKey componentKey, @Nullable IUserParameters userParameters) {
        checkArgument(componentKey != null, "componentKey must not be null");
        checkArgument(productKey != null, "productKey must not be null");
        final String productName = getDistroProductName(productKey);
        final String componentName = getDistroComponentName(productKey, componentKey);
        return new CreateComponentInstanceStep(centralInventory, inventoryOperations,
                distroDataService, chassisAppInstanceManager, productKey, componentKey,
                productName,
                componentName, userParameters);
    }

    /**
     * Receives both the instance manager and the service manager; tryStopServices and the nullable
     * userParameters are forwarded untouched.
     */
    @Nonnull
    public CreateComponentServicesStep createCreateComponentServicesStep(
            ProductKey productKey, ComponentKey componentKey, @Nullable IUserParameters userParameters,
            boolean tryStopServices) {
        checkArgument(componentKey != null, "componentKey must not be null");
        checkArgument(productKey != null, "productKey must not be null");
        final String productName = getDistroProductName(productKey);
        final String componentName = getDistroComponentName(productKey, componentKey);
        return new CreateComponentServicesStep(centralInventory, inventoryOperations,
                distroDataService, chassisAppInstanceManager,
                chassisAppServiceManager, productKey, componentKey,
                productName, componentName, userParameters, tryStopServices);
    }

    /**
     * This step receives neither the inventory nor inventory operations, only the distribution
     * data and the service manager.
     */
    @Nonnull
    public StartComponentServicesStep createStartComponentServicesStep(
            ProductKey productKey, ComponentKey componentKey) {
        checkArgument(componentKey != null, "componentKey must not be null");
        checkArgument(productKey != null, "productKey must not be null");
        final String productName = getDistroProductName(productKey);
        final String componentName = getDistroComponentName(productKey, componentKey);
        return new StartComponentServicesStep(distroDataService,
                chassisAppServiceManager, productKey, componentKey,
                productName,
                componentName);
    }

    /**
     * deploymentParameters may be null and is forwarded unchanged to the shortcut step.
     */
    @Nonnull
    public CreateComponentShortcutsStep createCreateComponentShortcutsStep(
            ProductKey productKey,
            ComponentKey componentKey,
            @Nullable UserConfiguredDeploymentParameters deploymentParameters) {
        checkArgument(componentKey != null, "componentKey must not be null");
        checkArgument(productKey != null, "productKey must not be null");
        final String productName = getDistroProductName(productKey);
        final String componentName = getDistroComponentName(productKey, componentKey);
        return new CreateComponentShortcutsStep(centralInventory,
                inventoryOperations,
                distroDataService, createShortcutsActionProvider.get(), productKey, componentKey,
                productName,
                componentName, deploymentParameters);
    }

    /**
     * Product-level URI scheme registration using a register-URI-schemes action.
     */
    @Nonnull
    public RegisterProductUriSchemesStep createRegisterProductUriSchemesStep(ProductInstallationParams productParams) {
        checkArgument(productParams != null, "productParams must not be null");
        final String productName = getDistroProductName(productParams.getKey());
        return new RegisterProductUriSchemesStep(centralInventory, inventoryOperations, distroDataService,
                registerUriSchemesActionProvider.get(), productParams, productName);
    }

    /**
     * Component-level URI scheme registration; names come from the distribution.
     */
    @Nonnull
    public RegisterComponentUriSchemesStep createRegisterComponentUriSchemesStep(
            ProductKey productKey, ComponentKey componentKey) {
        checkArgument(componentKey != null, "componentKey must not be null");
        checkArgument(productKey != null, "productKey must not be null");
        final String productName = getDistroProductName(productKey);
        final String componentName = getDistroComponentName(productKey, componentKey);
        return new RegisterComponentUriSchemesStep(centralInventory,
                inventoryOperations, distroDataService, registerUriSchemesActionProvider.get(), productKey,
                componentKey, productName,
                componentName);
    }

    /**
     * Product-level macOS application registration; the OS is not checked here.
     */
    @Nonnull
    public RegisterProductMacosApplicationsStep createRegisterProductMacosApplicationsStep(
            ProductInstallationParams productParams) {
        checkArgument(productParams != null, "productParams must not be null");
        final String productName = getDistroProductName(productParams.getKey());
        return new RegisterProductMacosApplicationsStep(centralInventory, inventoryOperations, distroDataService,
                registerMacosAppsActionProvider.get(), productParams, productName);
    }

    /**
     * Component-level macOS application registration; names come from the distribution.
     */
    @Nonnull
    public RegisterComponentMacosApplicationsStep createRegisterComponentMacosApplicationsStep(
            ProductKey productKey, ComponentKey componentKey) {
        checkArgument(componentKey != null, "componentKey must not be null");
        checkArgument(productKey != null, "productKey must not be null");
        final String productName = getDistroProductName(productKey);
        final String componentName = getDistroComponentName(productKey, componentKey);
        return new RegisterComponentMacosApplicationsStep(centralInventory,
                inventoryOperations, distroDataService, registerMacosAppsActionProvider.get(), productKey,
                componentKey, productName,
                componentName);
    }

    /**
     * The step receives both an append action and a delete-from-path action. Only componentKey is
     * checked; productKey is dereferenced during name lookup, so it must not be null either.
     */
    @Nonnull
    public ExportComponentPathStep createExportComponentPathStep(ProductKey productKey, ComponentKey componentKey) {
        checkArgument(componentKey != null, "componentKey must not be null");

        final String productName = getDistroProductName(productKey);
        final String componentName = getDistroComponentName(productKey, componentKey);
        return new ExportComponentPathStep(centralInventory,
                updatePathEnvActionProvider.get(),
                deleteFromPathEnvActionProvider.get(),
                distroDataService, productKey, componentKey,
                productName,
                componentName);
    }

    /**
     * Exports the installer's own path; no name lookup is done, so only the installer component
     * key is needed.
     */
    @Nonnull
    public ExportInstallerPathStep createExportInstallerPathStep(ComponentKey installerKey) {
        checkArgument(installerKey != null, "installerKey must not be null");
        return new ExportInstallerPathStep(
                updatePathEnvActionProvider.get(),
                deleteFromPathEnvActionProvider.get(),
                installerKey);
    }

    /**
     * Chooses a user-management step from the runtime type of the user parameters, then the OS.
     * installParams is dereferenced before any check, so null fails with NullPointerException; a
     * null userParameters raises IllegalArgumentException. The type checks run before the macOS
     * check, so LinuxUserParameters on macOS throws IllegalStateException instead of falling
     * through to the macOS branch. Other parameter types on macOS yield the macOS step; on Linux
     * or Windows they reach the final throw.
     */
    @Nonnull
    public ManageProductUserStep createManageProductUserStep(ProductInstallationParams installParams) {
        IUserParameters userParameters = installParams.getUserParameters();
        String productId = installParams.getKey().toString();
        checkArgument(userParameters != null, "userParameters must not be null");
        final String productName = getDistroProductName(installParams.getKey());
        // Linux parameters on Windows, for example, fail checkState with IllegalStateException;
        // the Linux user service is resolved only after the OS matches.
        if (userParameters instanceof LinuxUserParameters) {
            checkState(OsType.LINUX.equals(environment.getOsType()),
                    "LinuxUserParameters can be used on Linux environment only.");
            return new ManageLinuxProductUserStep(productId, (LinuxUserParameters) userParameters,
                    linuxUserServiceProvider.get(), productName);
        } else if (userParameters instanceof WindowsUserParameters) {
            checkState(OsType.WINDOWS.equals(environment.getOsType()),
                    "WindowsUserParameters can be used on Windows environment only.");
            return new ManageWindowsProductUserStep(productId, (WindowsUserParameters) userParameters,
                    windowsUserServiceProvider.get(), productName);
        } else if (OsType.MAC_OS.equals(environment.getOsType())) {
            return new ManageMacOsProductUserStep(productId, userParameters, productName);
        }
        // Reached only on a non-macOS OS with parameters that are neither Linux nor Windows ones;
        // the message names the actual class.
        throw new IllegalArgumentException("Unsupported IUserParameters type " + userParameters.getClass());
    }

    /**
     * Nothing is validated here; all arguments, including userParameters, reach the step as given,
     * and only the product name is resolved, from the distribution.
     */
    @Nonnull
    public ManageDeploymentSettingsStep createManageDeploymentSettingsStep(
            UserConfiguredDeploymentParameters userConfiguredDeploymentParameters,
            ProductKey productKey,
            ComponentKey componentKey,
            IUserParameters userParameters) {
        final String productName = getDistroProductName(productKey);
        return new ManageDeploymentSettingsStep(distroDataService,
                chassisAppConfigHostAndPortManager,
                userConfiguredDeploymentParameters, chassisAppInstanceManager, productKey, productName, componentKey, userParameters);
    }

    /**
     * Combines the distribution's display name with the version held in the key: a product
     * displayed as "Server" whose version prints as 2.0.1 gives "Server (2.0.1)".
     */
    @Nonnull
    private String getDistroProductName(ProductKey key) {
        return getNameWithVersion(distroDataService.getProduct(key).getDisplayName(), key.getVersion());
    }

    /**
     * The supplier only builds the exception when the installed-product lookup comes back empty;
     * in that case IllegalArgumentException names the missing key. Otherwise the installed display
     * name is combined with the key's version.
     */
    @Nonnull
    private String getInstalledProductName(ProductKey key) {
        final Supplier<IllegalArgumentException> ex = () -> new IllegalArgumentException("Product is not installed, " + key);
        final String productDisplayName = targetHostService.getInstalledProduct(key).orElseThrow(ex).getDisplayName();
        return getNameWithVersion(productDisplayName, key.getVersion());
    }

    /**
     * Same pattern as getInstalledProductName, but the version appended is the component's own,
     * taken from componentKey, not the product's.
     */
    @Nonnull
    private String getInstalledComponentName(ProductKey productKey, ComponentKey componentKey) {
        final Supplier<IllegalArgumentException> componentEx = () -> new IllegalArgumentException("Component is not installed, " + componentKey);
        final String componentDisplayName = targetHostService.getInstalledComponent(productKey, componentKey).orElseThrow(componentEx).getDisplayName();
        return getNameWithVersion(componentDisplayName, componentKey.getVersion());
    }

    /**
     * Returns the bare display name from the distribution; unlike the other three lookups it
     * appends no version.
     */
    @Nonnull
    private String getDistroComponentName(ProductKey productKey, ComponentKey componentKey) {
        return distroDataService.getProduct(productKey).getComponent(componentKey).getDisplayName();
    }

    /**
     * Plain string concatenation, so a null name still yields text starting with "null" rather
     * than throwing.
     */
    private String getNameWithVersion(String productName, SemanticVersion version) {
        return productName + " (" + version + ")";
    }


}
