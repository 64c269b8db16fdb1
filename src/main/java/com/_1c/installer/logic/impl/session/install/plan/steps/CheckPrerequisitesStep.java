/*
 * Runs the pre-installation checks for an install, modify and uninstall request, and either lets
 * the installation start or stops it with a single failure. doApply calls six validators in a
 * fixed order and stops at the first one that returns a failure. The validators are general
 * request and host checks, distro signatures, leftover files in target directories, host hardware,
 * operating-system users, and the services of affected components. General checks collect plain
 * error strings, while the later checks build the typed failure objects nested at the end of the
 * class. Every read of the central inventory's current version is made while holding that
 * inventory's monitor, and an interruption found during the general checks or the directory check
 * is raised as a dedicated exception.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.chassis.app.instance.operations.os.service.ServiceStatus;
import com._1c.chassis.gears.bytesize.ByteSize;
import com._1c.chassis.gears.bytesize.ByteSizeUnit;
import com._1c.chassis.gears.env.IEnvironment;
import com._1c.chassis.gears.env.OsType;
import com._1c.chassis.gears.env.UnsupportedArchitectureException;
import com._1c.chassis.gears.frequency.Frequency;
import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.chassis.os.hw.HardwareProfileException;
import com._1c.chassis.os.hw.IHardwareProfile;
import com._1c.chassis.os.user.FieldValidationReport;
import com._1c.chassis.os.user.IUserDataValidator;
import com._1c.chassis.os.user.OperationValidationReport;
import com._1c.chassis.os.user.linux.CreateUserParams;
import com._1c.chassis.os.user.linux.ILinuxUserOperationsValidator;
import com._1c.chassis.os.user.linux.ILinuxUserService;
import com._1c.chassis.os.user.windows.IWindowsUserOperationsValidator;
import com._1c.chassis.os.user.windows.IWindowsUserService;
import com._1c.chassis.os.user.windows.LsaAccountRight;
import com._1c.chassis.os.user.windows.UserGroup;
import com._1c.chassis.os.user.windows.UserInfo1;
import com._1c.installer.chassis.app.support.IChassisAppServiceManager;
import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.info.IInstallerInfoService;
import com._1c.installer.logic.impl.session.core.InstallerComponentVersionsAnalyzer;
import com._1c.installer.logic.impl.session.distro.DistroSignatureStatusValidator;
import com._1c.installer.logic.impl.session.gate.host.TargetDiskService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.InventoryState;
import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.distro.SimpleSignatureValidationListener;
import com._1c.installer.logic.session.host.DiskConsumptionRequest;
import com._1c.installer.logic.session.host.ProductInstallationDiskParams;
import com._1c.installer.logic.session.install.IComponentServiceValidationFailure;
import com._1c.installer.logic.session.install.IHardwareValidationFailure;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.IPreconditionFailure;
import com._1c.installer.logic.session.install.IProductsHomeNotEmptyFailure;
import com._1c.installer.logic.session.install.ISignatureValidationFailure;
import com._1c.installer.logic.session.install.IUserActionsValidationFailure;
import com._1c.installer.logic.session.install.IUserParameters;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.installer.logic.session.install.LinuxUserParameters;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.logic.session.install.ProductModificationParams;
import com._1c.installer.logic.session.install.ProductUninstallationParams;
import com._1c.installer.logic.session.install.WindowsUserParameters;
import com._1c.installer.model.distro.component.ComponentChassisApp;
import com._1c.installer.model.distro.component.ComponentService;
import com._1c.installer.model.distro.product.DistroComponentInfo;
import com._1c.installer.model.distro.product.DistroProductInfo;
import com._1c.installer.model.distro.product.MinimalHardwareRequirements;
import com._1c.installer.model.installer.InstallerFeatures;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IInventoryMeta;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.IProduct;
import com._1c.packaging.inventory.InclusionType;
import com._1c.packaging.inventory.InstallerFeature;
import com._1c.packaging.inventory.ServiceInfo;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

import static com._1c.packaging.inventory.InstalledFilesLayout.getComponentDir;
import static com._1c.packaging.inventory.InstalledFilesLayout.getProductDir;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.collect.Sets.newHashSetWithExpectedSize;

/**
 * Check installation prerequisites step.
 *
 */
class CheckPrerequisitesStep extends AbstractStep
{

    private final IEnvironment environment;
    private final TargetDiskService targetDiskService;
    /**
     * Shared inventory whose current version may be null. Every method here that calls
     * getCurrentVersion synchronizes on this object first.
     */
    private final CentralInventory centralInventory;
    private final InventoryState inventoryState;
    private final IDistroDataService distroDataService;
    private final InstallerComponentVersionsAnalyzer installerAnalyzer;
    /**
     * The request under check; almost every validator reads the lists of products to install,
     * modify and uninstall from it.
     */
    private final InstallationActionRequest request;
    private final DistroSignatureStatusValidator distroSignatureStatusValidator;
    /**
     * The user and hardware services are taken from providers, so they are obtained only when a
     * validator that needs them runs; for example validateHardware(ProductKey) calls get once per
     * product.
     */
    private final Provider<IWindowsUserService> windowsUserServiceProvider;
    private final Provider<ILinuxUserService> linuxUserServiceProvider;
    private final Provider<IHardwareProfile> hardwareProfileProvider;
    /**
     * Only its language code is used, to pick the localized names of products and components in
     * error messages.
     */
    private final Locale locale;
    private final IInstallerInfoService installerInfoService;
    private final IChassisAppServiceManager serviceManager;


    CheckPrerequisitesStep(IEnvironment environment,
                           TargetDiskService targetDiskService,
                           CentralInventory centralInventory,
                           InventoryState inventoryState,
                           IDistroDataService distroDataService,
                           InstallerComponentVersionsAnalyzer installerAnalyzer,
                           InstallationActionRequest request,
                           DistroSignatureStatusValidator distroSignatureStatusValidator,
                           Provider<IWindowsUserService> windowsUserServiceProvider,
                           Provider<ILinuxUserService> linuxUserServiceProvider,
                           Provider<IHardwareProfile> hardwareProfileProvider,
                           Locale locale,
                           IInstallerInfoService installerInfoService,
                           IChassisAppServiceManager serviceManager)
    {
        super(Messages.checkPrerequisitesStepDescription(), true);
        this.environment = environment;
        this.targetDiskService = targetDiskService;
        this.centralInventory = centralInventory;
        this.inventoryState = inventoryState;
        this.distroDataService = distroDataService;
        this.installerAnalyzer = installerAnalyzer;
        this.request = request;
        this.distroSignatureStatusValidator = distroSignatureStatusValidator;
        this.windowsUserServiceProvider = windowsUserServiceProvider;
        this.linuxUserServiceProvider = linuxUserServiceProvider;
        this.hardwareProfileProvider = hardwareProfileProvider;
        this.locale = locale;
        this.installerInfoService = installerInfoService;
        this.serviceManager = serviceManager;
    }

    @Override
    public boolean isImportantForUser()
    {
        return false;
    }

    @Override
    protected void describeApply()
    {
        setApplyStatusDescription(Messages.preconditionsCheckApplyDescription());
    }

    @Override
    protected void describeApplyResult()
    {
        // The interrupted state comes from the base step; when it is set, the result is reported
        // as interrupted instead of successful.
        if (isInterrupted())
        {
            setApplyStatusDescription(Messages.preconditionsCheckInterrupted());
        }
        else
        {
            setApplyStatusDescription(Messages.preconditionsCheckApplySuccess());
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e)
    {
        // Maps the exception that ended doApply to a status text. Both interruption types give the
        // interrupted message, and a precondition failure gives the failed message. Anything else,
        // such as the IllegalStateException or UncheckedIOException some validators throw, gives
        // the generic failure message.
        if (e instanceof InstallationPreconditionsInterruptedException)
        {
            setApplyStatusDescription(Messages.preconditionsCheckInterrupted());
        }
        else if (e instanceof  InstallationPreconditionsFailedException)
        {
            setApplyStatusDescription(Messages.preconditionsCheckFailed());
        }
        else if (e instanceof InterruptedException)
        {
            setApplyStatusDescription(Messages.preconditionsCheckInterrupted());
        }
        else
        {
            setApplyStatusDescription(Messages.preconditionsCheckApplyFailure());
        }
    }

    /**
     * All three rollback descriptions reuse the apply-failure message, because the step changes
     * nothing that would need to be undone.
     */
    @Override
    protected void describeRollback()
    {
        // there is nothing to rollback
        setRollbackStatusDescription(Messages.preconditionsCheckApplyFailure());
    }

    @Override
    protected void describeRollbackResult()
    {
        // there is nothing to rollback
        setRollbackStatusDescription(Messages.preconditionsCheckApplyFailure());
    }

    @Override
    protected void describeRollbackFailure(Throwable e)
    {
        // there is nothing to rollback
        setRollbackStatusDescription(Messages.preconditionsCheckApplyFailure());
    }

    @Override
    protected void doApply(IInstallationListener listener)
    {
        // The validators run in this order, and each later one runs only while no failure has been
        // found. At most one failure is ever reported: for example, a signature failure means
        // hardware, users and services are never checked.
        IPreconditionFailure failure = validateGeneralPrerequisites();
        if (failure == null)
        {
            failure = validateSignaturesStatus(request);
        }
        if (failure == null)
        {
            failure = validateProductsHomeDirectories();
        }
        if (failure == null)
        {
            failure = validateHardware();
        }
        if (failure == null)
        {
            failure = validateUsers();
        }
        if (failure == null)
        {
            failure = validateRunningServices();
        }
        if (failure == null)
        {
            // only in case of success notify listener
            listener.onInstallationStarted();
        }
        else
        {
            // The exception carries the first failure found, and describeApplyFailure reports it
            // with the failed message.
            throw new InstallationPreconditionsFailedException(failure);
        }
    }

    /**
     * Validate distro signatures
     *
     * @param request installation params
     * @return Signature validation failure if validation fails and warnings are not ignored, otherwise null
     */
    @Nullable
    private IPreconditionFailure validateSignaturesStatus(InstallationActionRequest request)
    {
        CheckSignatureValidationListener statusListener = new CheckSignatureValidationListener();
        // Only modifications that add components need their signatures checked; modifications that
        // only uninstall are left out.
        Set<ProductModificationParams> productsToModify = request.getProductsToModify().stream()
            .filter(ProductModificationParams::hasComponentsToInstall).collect(Collectors.toSet());
        distroSignatureStatusValidator.validate(request.getProductsToInstall(),
            productsToModify,
            statusListener);
        // isOk is true when the validator reported all entities as correct, or when it never
        // called back for any product. The request's flag decides whether a real warning becomes a
        // failure.
        if (!statusListener.isOk())
        {
            if (request.isIgnoreSignatureWarnings())
            {
                return null;
            }
            else
            {
                return new SignatureValidationFailure();
            }
        }
        return null;
    }

    @Nullable
    private IPreconditionFailure validateGeneralPrerequisites()
    {
        // validateInstallationRequest returns a mutable ArrayList, so the validator results below
        // can be appended to it.
        List<String> errors = validateInstallationRequest();

        // Each supplier returns an optional error text. They run in list order, and once the
        // thread's interrupt flag is set, the remaining suppliers are skipped by the filter.
        List<Supplier<Optional<String>>> validators =
            ImmutableList.of(this::validateProductsHome, this::validateFreeDiskSpace,
                this::validateTargetHostArchitecture, this::validateInstallerVersion, this::validateFeatures);
        validators.stream()
            .filter(__ -> !Thread.currentThread().isInterrupted())
            .map(v -> v.get().orElse(null))
            .filter(Objects::nonNull)
            .forEach(errors::add);

        // validateFreeDiskSpace and validateFeatures catch InterruptedException and only restore
        // the flag. This check turns that restored flag into an exception, so a partial error list
        // is never reported as a normal failure.
        if (Thread.currentThread().isInterrupted())
        {
            // interruption is reported with a dedicated exception
            throw new InstallationPreconditionsInterruptedException(Messages.preconditionsCheckInterrupted());
        }
        // Returns null when no error was collected, so doApply moves on to the signature check.
        return errors.isEmpty() ? null : new GeneralPreconditionsFailure(errors);
    }

    /**
     * Validate install/uninstall/update parameters
     *
     * @return list of errors, empty if all parameters are valid
     */
    private List<String> validateInstallationRequest()
    {
        List<String> errors = new ArrayList<>();
        // A missing distro is an error only when something must be installed. In that case the
        // method returns at once with that single message, and the uninstall and modify checks
        // below are skipped.
        if (!distroDataService.isDistroExists())
        {
            if (request.hasProductsToInstall())
            {
                // if nothing to install, just ignore missing distro
                errors.add(Messages.distroNotFound());
                return errors;
            }
        }
        else
        {
            // Products that the request needs from the distro but that the distro lacks are each
            // reported once. They are then left out of the component checks, so one missing
            // product yields one message rather than one per component.
            Set<ProductKey> fromRequest = request.getProductsWithComponentsToBeInstalled();
            Set<ProductKey> absentProducts = distroDataService.findAbsentProducts(fromRequest);

            absentProducts.forEach(
                key -> errors.add(Messages.cannotFindProduct(key)));

            request.getProductsToInstall().stream()
                .filter((productParams) -> !absentProducts.contains(productParams.getKey()))
                .forEach((productParams) -> validateComponentsToInstall(
                    errors, productParams.getKey(), productParams.getSelectedComponents()
                ));
            request.getProductsToModify().stream()
                .filter(productParams -> !absentProducts.contains(productParams.getKey())
                    && productParams.hasComponentsToInstall())
                .forEach((productParams) -> validateComponentsToInstall(
                    errors, productParams.getKey(), productParams.getComponentsToInstall()
                ));
        }

        // Each uninstall entry yields a list of optional messages; empty optionals are dropped and
        // the rest are appended in request order.
        errors.addAll(
            request.getProductsToUninstall()
                .stream()
                .map(this::validateProductUninstallationParams)
                .flatMap(Collection::stream)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList())
        );

        // Modifications are checked only for the components they remove. Components they add were
        // checked against the distro above.
        errors.addAll(
            request.getProductsToModify()
                .stream()
                .map(this::validateProductModificationParams)
                .flatMap(Collection::stream)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList())
        );

        return errors;
    }

    private void validateComponentsToInstall(
        List<String> errors,
        ProductKey productKey,
        Set<ComponentKey> selectedComponents
    )
    {
        // getProduct is called only for products that findAbsentProducts did not report, so the
        // product is expected to exist here.
        DistroProductInfo product = distroDataService.getProduct(productKey);
        Set<ComponentKey> absentComponents = product.findAbsentComponents(selectedComponents);

        absentComponents.forEach((key) -> errors.add(
            Messages.cannotFindComponent(key, productKey)
        ));
    }

    private List<Optional<String>> validateProductUninstallationParams(
        ProductUninstallationParams uninstallParams
    )
    {
        // The monitor on the inventory keeps the current version from changing between the null
        // check and the metadata read. A missing version or a product not found in it throws
        // IllegalStateException instead of producing a user message.
        synchronized (centralInventory)
        {
            IInventoryVersion version = centralInventory.getCurrentVersion();
            checkState(version != null, "There is no current inventory version");

            final IProduct product = version
                .getMetadataUninterruptibly()
                .productsStream()
                .filter(p -> p.getKey().equals(uninstallParams.getKey()))
                .findAny()
                .orElseThrow(() -> new IllegalStateException("Not found product, key: " + uninstallParams.getKey()));

            // When the whole product is being removed, no per-component rule applies, so no
            // required-component or dependency errors are reported.
            if (isAllInstalledComponentsSelected(product.getComponents(), uninstallParams.getSelectedComponents()))
            {
                return Collections.emptyList();
            }

            // Each selected component is checked against the same selection. A dependant that is
            // also being removed does not block its dependency.
            return uninstallParams
                .getSelectedComponents()
                .stream()
                .map(componentKey -> validateUninstallComponent(componentKey, product, uninstallParams.getSelectedComponents()))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        }
    }

    private List<Optional<String>> validateProductModificationParams(
        ProductModificationParams modificationParams
    )
    {
        // Same inventory lookup as for uninstallation, but there is no whole-product shortcut,
        // because a modification always keeps the product installed.
        synchronized (centralInventory)
        {
            IInventoryVersion version = centralInventory.getCurrentVersion();
            checkState(version != null, "There is no current inventory version");

            final IProduct product = version
                    .getMetadataUninterruptibly()
                    .productsStream()
                    .filter(p -> p.getKey().equals(modificationParams.getKey()))
                    .findAny()
                    .orElseThrow(() -> new IllegalStateException("Not found product, key: " + modificationParams.getKey()));

            return modificationParams
                .getComponentsToUninstall()
                .stream()
                .map(componentKey -> validateUninstallComponent(componentKey, product, modificationParams.getComponentsToUninstall()))
                .flatMap(Collection::stream)
                .collect(Collectors.toList());
        }
    }

    private List<Optional<String>> validateUninstallComponent(
        ComponentKey componentKey, IProduct p, Set<ComponentKey> uninstallComps
    )
    {
        // The component must be present in the installed product; otherwise checkState throws
        // IllegalStateException with the key.
        Optional<IComponent> compOpt = p
                .getComponents()
                .stream()
                .filter(comp -> comp.getKey().equals(componentKey))
                .findFirst();
        checkState(compOpt.isPresent(), "Not found component, key: %s", componentKey);
        List<Optional<String>> errors = new ArrayList<>();
        final IComponent component = compOpt.get();
        // A required component gives an error but does not stop the dependency check, so one
        // component can yield two messages.
        if (component.isRequired())
        {
            errors.add(Optional.of(
                Messages.cannotUninstallRequiredComponent(component.getName(
                    locale.getLanguage()
                ), p.getName(locale.getLanguage()))
            ));
        }

        // Collects the localized names of installed components that depend on this one and are not
        // being removed in the same action.
        List<String> dependant = p
                .getComponents()
                .stream()
                .filter(c -> c.dependsOn(componentKey))
                .filter(c -> !uninstallComps.contains(c.getKey()))
                .map(c -> p.findComponent(c.getKey()).orElseThrow(() -> new IllegalStateException("Not found component, key: " + c.getKey())))
                .map(iComponent -> iComponent.getName(locale.getLanguage()))
                .collect(Collectors.toList());

        if (!dependant.isEmpty())
        {
            // Builds one message with the dependants as an indented list. For dependants A and B
            // the text ends with the base message followed by a blank line, then "  - A" and "  -
            // B" on separate lines.
            String message = Messages.cannotUninstallDependantComponent(
                    component.getName(
                        locale.getLanguage()),
                    p.getName(locale.getLanguage())
                    ) + "\n\n  - ";
            message += Joiner.on("\n  - ").join(dependant);
            errors.add(Optional.of(message));
        }

        return errors;
    }

    private boolean isAllInstalledComponentsSelected(
        Collection<IComponent> allProductComponents,
        Set<ComponentKey> selectedComponents
    )
    {
        // Returns true only if every installed component has a match in the selection.
        // Non-singleton components must match by full key, while singleton components match on id
        // alone.
        for (IComponent component : allProductComponents)
        {
            if (!component.getInclusionType().equals(InclusionType.SINGLETON))
            {
                // Not singleton components already have unique keys in the inventory,
                // so just check that all such components were chosen for uninstall
                if (!selectedComponents.contains(component.getKey()))
                {
                    return false;
                }
                continue;
            }
            // Singleton components are matched by id only,
            // so if no instance with this id was chosen for uninstall,
            // then return false
            Optional<ComponentKey> componentKeyOpt =
                selectedComponents
                    .stream()
                    .filter(componentKey -> component.getKey().getId().equals(componentKey.getId()))
                    .findAny();
            if (!componentKeyOpt.isPresent())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Validate products home directory
     *
     * @return Error if the products home is invalid, otherwise empty
     */
    private Optional<String> validateProductsHome()
    {
        // The products home is resolved from the request and the inventory state, and the disk
        // service decides whether it is acceptable.
        return targetDiskService.validateProductsHome(inventoryState.determineProductsHome(request));
    }

    /**
     * Validate disk space prerequisites
     *
     * @return Warning if there is not enough disk space, otherwise empty
     */
    private Optional<String> validateFreeDiskSpace()
    {
        try
        {
            // The disk service is asked whether the target has room for everything the request
            // installs. A shortage yields a single message with no amounts.
            DiskConsumptionRequest diskConsumptionRequest = createDiskRequest();
            if (!targetDiskService.calculateDiskConsumption(diskConsumptionRequest).isEnoughSpace())
            {
                return Optional.of(Messages.notEnoughDiskSpace());
            }
        }
        catch (InterruptedException ex)
        {
            // If an action is interrupted, then just proceed to the next step.
            Thread.currentThread().interrupt();
        }
        return Optional.empty();
    }

    private DiskConsumptionRequest createDiskRequest()
    {
        DiskConsumptionRequest.Builder b = DiskConsumptionRequest.builder();

        // Both fresh installs and modifications are sent as install requests. Every modification
        // adds an entry, even one whose set of components to install is empty.
        for (ProductInstallationParams p : request.getProductsToInstall())
        {
            b.requestInstall(
                ProductInstallationDiskParams.builder()
                    .setKey(p.getKey())
                    .setSelectedComponents(p.getSelectedComponents())
                    .build()
            );
        }

        for (ProductModificationParams p : request.getProductsToModify())
        {
            b.requestInstall(
                ProductInstallationDiskParams.builder()
                    .setKey(p.getKey())
                    .setSelectedComponents(p.getComponentsToInstall())
                    .build()
            );
        }

        // Uses the same products-home resolution as validateProductsHome, so space is measured
        // where the files will go.
        b.setProductsHome(inventoryState.determineProductsHome(request));

        return b.build();
    }

    /**
     * Validate installation request with current inventory features
     *
     * @return warning if some features are not supported
     */
    private Optional<String> validateFeatures()
    {
        // Nothing more is needed when every architecture being uninstalled supports all features,
        // including the case where nothing is uninstalled.
        boolean canBeUninstalled = canProductsBeUninstalled();

        if (canBeUninstalled)
        {
            return Optional.empty();
        }

        StringBuilder builder = new StringBuilder();

        builder.append(Messages.unavailableInventoryProductsList()).append("\n");

        final IInventoryMeta meta;
        // With no current inventory version, or on interruption while reading metadata, no warning
        // is produced. The interrupt flag is restored so the caller can detect it.
        synchronized (centralInventory)
        {
            IInventoryVersion inventoryVersion = centralInventory.getCurrentVersion();
            if (inventoryVersion == null)
            {
                return Optional.empty();
            }
            try
            {
                meta = inventoryVersion.getMetadata(locale.getLanguage());
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return Optional.empty();
            }
        }

        // Maps each installed product key to its product so the uninstall entries can be turned
        // into localized display names.
        final Map<ProductKey, IProduct> installedProductsMap = meta
            .getDistros()
            .stream()
            // FIXME: this doesn't calculate possible duplicates
            .flatMap(distro -> distro.getProducts().stream())
            .collect(Collectors.toMap(IProduct::getKey, product -> product));

        // Lists the name of every product in the uninstall request, one per line, not only those
        // whose architecture failed the feature check.
        final String unavailableInventoryProductsError = request
            .getProductsToUninstall()
            .stream()
            .map(uninstallParams -> installedProductsMap.get(uninstallParams.getKey()))
            .map(iProduct -> iProduct.getName(locale.getLanguage()))
            .collect(Collectors.joining("\n"));

        builder.append(unavailableInventoryProductsError);

        return Optional.of(builder.toString());
    }

    /**
     * Validate installer version prerequisites
     * <p>
     * If some of the distro components are not compatible,
     * it's needed to upgrade installer
     *
     * @return Error if some distro components are not compatible with current installer,
     * otherwise empty
     */
    private Optional<String> validateInstallerVersion()
    {
        // An empty map means every product to install is supported by this installer, so no
        // message is produced.
        Map<DistroProductInfo, SemanticVersion> unavailableDistroProducts =
            getUnavailableDistroProducts();

        if (unavailableDistroProducts.isEmpty())
        {
            return Optional.empty();
        }

        // The message has three parts: the current installer version, a heading, then one line per
        // product naming the installer version that product needs.
        SemanticVersion currentInstallerVersion = installerInfoService.getVersion();
        StringBuilder builder = new StringBuilder();
        builder.append(Messages.currentInstallerVersion(currentInstallerVersion)).append("\n");
        builder.append(Messages.unavailableDistroProductsList()).append("\n");
        final String unavailableDistroProductsError = unavailableDistroProducts.entrySet()
            .stream()
            .map(entry ->
                Messages.incorrectDistroInstallerVersion(
                    entry.getKey().getDisplayName(), entry.getValue()))
            .collect(Collectors.joining("\n"));
        builder.append(unavailableDistroProductsError);

        return Optional.of(builder.toString());
    }

    /**
     * Check installation request with current inventory features
     *
     * @return false if some products cannot be uninstalled
     */
    private boolean canProductsBeUninstalled()
    {
        // With nothing to uninstall, no inventory feature matters, so the check passes at once.
        if (request.getProductsToUninstall().isEmpty())
        {
            return true;
        }

        final Set<String> inventoryFeatures = InstallerFeature
            .getSupportedFeatures()
            .stream()
            .map(InstallerFeature::getName)
            .collect(Collectors.toSet());


        // Each uninstall entry's architecture is checked against the installer's own version and
        // architecture and the full set of supported feature names. A single unsupported
        // architecture makes the result false.
        return request
            .getProductsToUninstall()
            .stream()
            .map(ProductUninstallationParams::getArchitecture)
            .allMatch(
                arch -> InstallerFeatures.isAllFeaturesSupported(
                    installerInfoService.getVersion(), installerInfoService.getArch(), arch, inventoryFeatures
                )
            );
    }

    /**
     * Returns distro products which cannot be installed by the current installer,
     * mapped to the installer version they require
     *
     * @return products, which are not available for install
     */
    private Map<DistroProductInfo, SemanticVersion> getUnavailableDistroProducts()
    {
        Set<ProductInstallationParams> installParams = request.getProductsToInstall();
        // With nothing to install, the installer version cannot block anything.
        if (installParams.isEmpty())
        {
            return Collections.emptyMap();
        }

        final Map<DistroProductInfo, SemanticVersion> unavailableDistroProducts = new HashMap<>();

        final SemanticVersion currentInstallerVersion = installerInfoService.getVersion();
        final Architecture currentInstallerArch = installerInfoService.getArch();

        // Products not found in the distro are skipped here, because validateInstallationRequest
        // already reports them. Each incompatible product is mapped to the installer version it
        // declares.
        for (ProductInstallationParams params : installParams)
        {
            distroDataService.findProduct(params.getKey())
                .ifPresent(productInfo ->
                {
                    if (!productInfo.canBeInstalled(currentInstallerVersion, currentInstallerArch))
                    {
                        unavailableDistroProducts.put(productInfo, productInfo.getInstallerVersion());
                    }
                }
                );
        }
        return unavailableDistroProducts;
    }

    /**
     * Validate host system architecture prerequisites
     *
     * @return Error if host system does not support the architecture of product being installed
     */
    private Optional<String> validateTargetHostArchitecture()
    {
        com._1c.chassis.gears.env.Architecture osArchitecture;
        try
        {
            osArchitecture = environment.getOsArchitecture();
            // Only a 32-bit x86 host can reject a product. Every other recognized architecture
            // passes without looking at the request.
            if (osArchitecture != com._1c.chassis.gears.env.Architecture.X86)
            {
                return Optional.empty();
            }
            // Stops at the first 64-bit product to install, so the message names only that one
            // even when several are 64-bit.
            for (ProductInstallationParams productParams : request.getProductsToInstall())
            {
                if (productParams.getArchitecture().toGears() == com._1c.chassis.gears.env.Architecture.X86_64)
                {
                    final DistroProductInfo product = distroDataService.getProduct(productParams.getKey());
                    return Optional.of(Messages.cannotInstall64ProductOn32Host(product.getDisplayName()));
                }
            }
            return Optional.empty();
        }
        catch (UnsupportedArchitectureException ex)
        {
            // An unrecognized host architecture yields the exception's message as the error. If
            // the message is null, the result is empty and the check passes.
            return Optional.ofNullable(ex.getMessage());
        }
    }

    /**
     * Validate product's home directories prerequisites
     *
     * @return null if suitable directories don't contain any files, otherwise failure
     */
    @Nullable
    private IPreconditionFailure validateProductsHomeDirectories()
    {
        final Set<ProductKey> productsToInstall = new HashSet<>();
        final Set<ComponentKey> componentsToInstall = new HashSet<>();

        // Gathers the keys to be installed. Products count only when the distro says they have
        // files, since only then do they get a product directory.
        if (request.hasProductsToInstall())
        {
            for (ProductInstallationParams plist : request.getProductsToInstall())
            {
                final ProductKey productKey = plist.getKey();
                final DistroProductInfo product = distroDataService.getProduct(productKey);
                if (product.hasFiles())
                {
                    productsToInstall.add(productKey);
                }
                componentsToInstall.addAll(plist.getSelectedComponents());
            }

            for (ProductModificationParams plist : request.getProductsToModify())
            {
                componentsToInstall.addAll(plist.getComponentsToInstall());
            }

        }

        synchronized (centralInventory)
        {
            // Anything the active inventory version already holds is removed from both sets. Its
            // directories belong to existing installations and must not be reported as leftovers.
            IInventoryVersion cv = centralInventory.getCurrentVersion();
            if (cv != null)
            {
                // There is an active product registration state Inventory.
                // Analyze the components already installed by the active version
                // and calculate, which of the requested products/components are missing in the inventory.
                try
                {
                    cv.getMetadata().productsStream().map(IProduct::getKey).forEach(productsToInstall::remove);
                    cv.getMetadata().componentsStream().map(IComponent::getKey).forEach(componentsToInstall::remove);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                    throw new InstallationPreconditionsInterruptedException(Messages.preconditionsCheckInterrupted());
                }
            }
        }

        final Path productsHome;
        // Uses the products home from the request only when the inventory allows it to change;
        // otherwise the home already recorded in the inventory is used.
        if (inventoryState.canChangeProductsHome())
        {
            productsHome = request.getProductsHome().orElse(inventoryState.getProductsHome());
        }
        else
        {
            productsHome = inventoryState.getProductsHome();
        }

        // One directory per remaining product and per remaining component, both under the chosen
        // products home.
        final Set<Path> pathsToCheck =
                newHashSetWithExpectedSize(productsToInstall.size() + componentsToInstall.size());
        productsToInstall.forEach(productKey -> pathsToCheck.add(getProductDir(productsHome, productKey)));
        componentsToInstall.forEach(componentKey -> pathsToCheck.add(getComponentDir(productsHome, componentKey)));

        // The installer's own component directory is checked only when the installer is installed
        // fresh, not when it is reinstalled.
        if (installerAnalyzer.haveToInstallInstaller() && !installerAnalyzer.haveToReinstallInstaller())
        {
            // The installer component is installed as well, so its directory is checked too
            ComponentKey installerKey = distroDataService.getDistroInfo().getInstaller().getComponentKey();
            pathsToCheck.add(getComponentDir(productsHome, installerKey));
        }

        // Directories the user already agreed to delete are not reported again. Paths that do not
        // exist or are empty directories are dropped; anything else, including a plain file or a
        // symbolic link at that path, is reported.
        pathsToCheck.removeAll(request.getConfirmedDirectoriesToDelete());
        pathsToCheck.removeIf(p -> notExists(p) || isEmptyDirectory(p));

        if (pathsToCheck.isEmpty())
        {
            return null;
        }

        // The failure carries the leftover paths, so the caller can show them and later resubmit
        // the request with them confirmed for deletion.
        return new ProductsHomeNotEmptyFailure(pathsToCheck);
    }

    /**
     * Validate host system prerequisites
     *
     * @return Error if some host system prerequisites are not satisfied
     */
    @Nullable
    private IPreconditionFailure validateHardware()
    {
        // No hardware checks are made on macOS.
        if (environment.getOsType() == OsType.MAC_OS)
        {
            return null;
        }

        // Each product that receives components is checked on its own, and every message from
        // every product is collected into one list.
        final List<String> errors = request
            .getProductsWithComponentsToBeInstalled()
            .stream()
            .flatMap(productKey -> validateHardware(productKey).stream())
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

        if (!errors.isEmpty())
        {
            // The hardware is still probed, and its messages still logged, when the request asks
            // to ignore the checks; only the failure is suppressed.
            if (request.isIgnoreHardwareChecks())
            {
                return null;
            }
            else
            {
                return new HardwareValidationFailure(errors);
            }
        }
        return null;
    }

    /**
     * Validate operating system users
     *
     * @return Error if some parameters are invalid, otherwise null
     */
    @Nullable
    private IPreconditionFailure validateUsers()
    {
        List<String> errors = new ArrayList<>();
        ProductKey productKey = null;

        // Errors from every product with user parameters are collected. The failure carries the
        // key of the last product that produced an error.
        for (ProductInstallationParams product : request.getProductsToInstall())
        {
            IUserParameters userParameters = product.getUserParameters();
            if (userParameters != null)
            {
                final String result = validateOsUser(userParameters);
                if (!Strings.isNullOrEmpty(result))
                {
                    errors.add(result);
                    productKey = product.getKey();
                }
            }
        }
        // Don't return a failure if no errors are found
        return productKey == null ? null : new UserActionsValidationFailure(productKey, errors);
    }

    /**
     * Validates running services prerequisites (running services show that component is in use).
     * If such services are detected then user should either manually stop them,
     * or request an installation with {@link com._1c.installer.logic.session.install.InstallationActionRequest#isTryStopServices()}.
     *
     * @return null if there isn't running services or ignoring such facts is requested in the request,
     * otherwise the failure containing descriptions of the running services (if any)
     */
    @Nullable
    @VisibleForTesting
    IPreconditionFailure validateRunningServices()
    {
        // When the request allows services to be stopped, running services are not an obstacle, so
        // nothing is checked.
        if (request.isTryStopServices())
        {
            return null;
        }

        final Set<ComponentKey> componentKeysToUninstall = new HashSet<>();
        request.getProductsToUninstall().stream().flatMap(p -> p.getSelectedComponents().stream())
            .forEach(componentKeysToUninstall::add);
        request.getProductsToModify().stream().flatMap(p -> p.getComponentsToUninstall().stream())
            .forEach(componentKeysToUninstall::add);

        Set<IComponent> componentsToUninstall = new HashSet<>();
        // Attributes are loaded before the metadata is read; only inventory components whose keys
        // are being removed are kept.
        if (!componentKeysToUninstall.isEmpty())
        {
            synchronized (centralInventory)
            {
                IInventoryVersion version = centralInventory.getCurrentVersion();
                checkState(version != null, "There is no current inventory version");
                version.loadComponentAttributesUninterruptibly();
                componentsToUninstall = version.getMetadataUninterruptibly().componentsStream()
                    .filter(c -> componentKeysToUninstall.contains(c.getKey())).collect(Collectors.toSet());
            }
        }

        // Every key to remove must map to exactly one inventory component. A smaller set means the
        // request does not match the inventory, which is treated as a programming error rather
        // than a user failure.
        if (componentsToUninstall.size() != componentKeysToUninstall.size())
        {
            throw new IllegalStateException("Installation action request " + request +
                " was composed using Inventory. But a list IComponents got from Inventory by component keys " +
                componentsToUninstall.stream().map(IComponent::getKey).collect(Collectors.toSet()) +
                " does not suit original component keys set: " + componentKeysToUninstall);
        }

        Map<ComponentKey, String> componentsWithRunningServices = new HashMap<>();
        Map<ComponentKey, String> componentsWithUnknownServiceStates = new HashMap<>();
        final List<String> errors = new ArrayList<>();

        // Each service of a component being removed is queried. A running service and a service in
        // an undetermined state are recorded separately, each with its own message.
        for (IComponent c : componentsToUninstall)
        {
            List<ServiceInfo> services = c.getServices();
            for (ServiceInfo si : services)
            {
                ServiceStatus serviceStatus = serviceManager.getServiceStatus(si.getName());
                if (serviceStatus.isRunning())
                {
                    // The map keeps one service name per component, so when two services of a
                    // component are running only the last one checked stays in the map, while the
                    // errors list keeps a message for both.
                    componentsWithRunningServices.put(c.getKey(), si.getName());
                    errors.add(Messages.uninstallingComponentsHasRunningServices(
                        c.getName(locale.getLanguage()), si.getName()));
                }
                else if (serviceStatus.isUndetermined())
                {
                    componentsWithUnknownServiceStates.put(c.getKey(), si.getName());
                    errors.add(Messages.uninstallingComponentServiceStatusUnknown(
                        c.getName(locale.getLanguage()), si.getName()));
                }
            }
        }

        // Components being added can also clash with services that are already running, unless the
        // product disables service creation.
        for (ProductModificationParams pp : request.getProductsToModify())
        {
            if (!pp.isServiceCreationDisabled())
            {
                mapRunningServicesToErrorsForInstallingComponents(
                    componentsWithRunningServices, componentsWithUnknownServiceStates,
                    errors, pp.getComponentsToInstall(), pp.getKey()
                );
            }
        }

        for (ProductInstallationParams pp : request.getProductsToInstall())
        {
            if (!pp.isServiceCreationDisabled())
            {
                mapRunningServicesToErrorsForInstallingComponents(
                    componentsWithRunningServices, componentsWithUnknownServiceStates,
                    errors, pp.getSelectedComponents(), pp.getKey()
                );
            }
        }

        // Both maps empty means no service was running or undetermined. Since every error message
        // is added together with a map entry, the errors list is then also empty.
        if (componentsWithRunningServices.isEmpty() && componentsWithUnknownServiceStates.isEmpty())
        {
            return null;
        }

        return new ComponentServiceValidationFailure(
            componentsWithRunningServices, componentsWithUnknownServiceStates, errors);
    }

    private void mapRunningServicesToErrorsForInstallingComponents(
        Map<ComponentKey, String> componentsWithRunningServices,
        Map<ComponentKey, String> componentsWithUnknownServiceStates,
        List<String> errors,
        Set<ComponentKey> componentKeys, ProductKey productKey)
    {
        for (ComponentKey ck : componentKeys)
        {
            // The distro is searched by product, component id and version text. A component
            // missing from the distro throws IllegalStateException, because the request was
            // expected to be built from the distro.
            Set<DistroComponentInfo> infos = distroDataService.findDistroComponentInfos(productKey, ck.getId(),
                ck.getVersion().toString()
            );

            if (infos.isEmpty())
            {
                throw new IllegalStateException(
                    "Cannot find " + ck + " of " + productKey + " in a distro.");
            }

            for (DistroComponentInfo info : infos)
            {
                // Only components with a chassis application declare services; others are skipped.
                ComponentChassisApp chassisApp = info.getChassisApp();
                if (chassisApp != null)
                {
                    List<String> serviceNames = chassisApp.getServices().stream()
                        .map(ComponentService::getName).collect(Collectors.toList());

                    for (String serviceName : serviceNames)
                    {
                        ServiceStatus serviceStatus = serviceManager.getServiceStatus(serviceName);

                        // The running and undetermined cases mirror the checks for components
                        // being removed, but the message names the distro display name of the
                        // component.
                        if (serviceStatus.isRunning())
                        {
                            componentsWithRunningServices.put(ck, serviceName);
                            errors.add(Messages.installingComponentsHasRunningServices(
                                info.getDisplayName(), serviceName
                            ));
                        }
                        else if (serviceStatus.isUndetermined())
                        {
                            componentsWithUnknownServiceStates.put(ck, serviceName);
                            errors.add(Messages.installingComponentServiceStatusUnknown(
                                info.getDisplayName(), serviceName));
                        }
                    }
                }
            }

        }
    }

    /**
     * Validate hardware of host system on which components will be installed
     *
     * @return list of errors if some system prerequisites are not satisfied
     */
    private List<String> validateHardware(ProductKey productKey)
    {
        // Each of the three requirements is optional and checked on its own, so a product can
        // produce up to three messages.
        final DistroProductInfo product = distroDataService.getProduct(productKey);
        final MinimalHardwareRequirements hardwareRequirements = product.getHardwareRequirements();
        final List<String> errors = new ArrayList<>();
        final IHardwareProfile profile = hardwareProfileProvider.get();
        final String productName = product.getDisplayName();

        final ByteSize requiredMemorySize = hardwareRequirements.memorySize();
        if (requiredMemorySize != null)
        {
            // Check if the target system has enough physical memory
            try
            {
                // For example, if 8 units are required and 6 are present, the calculator picks a
                // unit in which both amounts read as whole, different numbers, and the message
                // shows them side by side.
                final ByteSize physicalMemorySize = profile.getPhysicalMemorySize();
                if (physicalMemorySize.compareTo(requiredMemorySize) < 0)
                {
                    ByteSizeDifferenceCalculator calc = ByteSizeDifferenceCalculator.of(requiredMemorySize, physicalMemorySize);
                    final String msg = Messages
                        .memoryRequirementFail(productName, calc.getRequired().toString(),
                            calc.getActual().toString());
                    errors.add(msg);
                }
            }
            catch (HardwareProfileException e)
            {
                // A failed probe is counted as an error, not skipped, and the message states the
                // requirement that could not be verified.
                final String msg = Messages.memoryRequirementCannotBeChecked(productName,
                    requiredMemorySize.toHumanReadableString());
                errors.add(msg);

                logger.warn(msg, e);
            }
        }

        final Frequency requiredFrequency = hardwareRequirements.frequency();
        if (requiredFrequency != null)
        {
            try
            {
                // The highest processor clock frequency is compared with the required frequency,
                // and both are shown as human-readable strings.
                final Frequency maxProcessorClockFrequency = profile.getMaxProcessorClockFrequency();
                if (maxProcessorClockFrequency.compareTo(requiredFrequency) < 0)
                {
                    errors.add(
                        Messages.frequencyRequirementFail(productName,
                            requiredFrequency.toHumanReadableString(),
                            maxProcessorClockFrequency.toHumanReadableString()));
                }
            }
            catch (HardwareProfileException e)
            {
                final String msg = Messages.frequencyRequirementCannotBeChecked(productName,
                    requiredFrequency.toHumanReadableString());
                errors.add(msg);
                logger.warn(msg, e);
            }
        }

        final Integer requiredProcessors = hardwareRequirements.cores();
        if (requiredProcessors != null)
        {
            try
            {
                // The number of processors reported by the profile is compared with the required
                // count.
                final int processors = profile.getNumberOfProcessors();
                if (processors < requiredProcessors)
                {
                    errors.add(Messages.processorsRequirementFail(productName, requiredProcessors, processors));
                }
            }
            catch (HardwareProfileException e)
            {
                final String msg = Messages.processorsRequirementCannotBeChecked(productName, requiredProcessors);
                errors.add(msg);
                logger.warn(msg, e);
            }
        }
        return errors;
    }

    /**
     * Validate user parameters, consistently with target OS type
     *
     * @param userParams user parameters
     * @return null if user parameters is valid, error text otherwise
     */
    @Nullable
    private String validateOsUser(@Nullable IUserParameters userParams)
    {
        // Parameters meant for a different OS than the current one are ignored, so a request can
        // carry user settings for several platforms.
        if (userParams == null)
        {
            return null;
        }

        if (environment.getOsType() == OsType.WINDOWS)
        {
            if (userParams instanceof LinuxUserParameters)
            {
                return null;
            }
            return validateWindowsUser(userParams);
        }

        if (environment.getOsType() == OsType.LINUX)
        {
            if (userParams instanceof WindowsUserParameters)
            {
                return null;
            }
            // On Linux, any parameters that are not Windows parameters are treated as Linux
            // parameters.
            return validateLinuxUser((LinuxUserParameters) userParams);
        }

        if (environment.getOsType() == OsType.MAC_OS)
        {
            return null;
        }

        // Only Windows, Linux and macOS are handled; any other OS type throws.
        throw new IllegalStateException("Unsupported OS " + environment.getOsType());
    }

    /**
     * Validate user parameters if target OS is Linux
     *
     * @param userParams user parameters
     * @return null if user parameters is valid, error text otherwise
     */
    @Nullable
    private String validateLinuxUser(LinuxUserParameters userParams)
    {
        final ILinuxUserService linuxUserService = linuxUserServiceProvider.get();
        ILinuxUserOperationsValidator validator = linuxUserService.getOperationsValidator();

        // For creation, the planned system account with a home directory is described and passed
        // to the validator. Only the first invalid report's description is returned.
        if (userParams.getAction() == IUserParameters.UserAction.CREATE)
        {
            CreateUserParams u = CreateUserParams
                .builder()
                .setUsername(userParams.getName())
                .setComment(userParams.getDescription())
                .setPassword(userParams.getPassword())
                .setSystem(true)
                .setCreateHome(true)
                .setPrimaryGroup(userParams.getPrimaryGroup())
                .setAdditionalGroups(userParams.getAdditionalGroups())
                .build();
            OperationValidationReport r = validator.createUser(u);
            if (!r.isValid())
            {
                return r.getDescription();
            }
        }
        else if (userParams.getAction() == IUserParameters.UserAction.UPDATE)
        {
            // For an update, the comment is checked only when a description is given. The primary
            // group name and then each additional group name are validated, stopping at the first
            // invalid one.
            if (userParams.getDescription() != null)
            {
                OperationValidationReport r = validator
                    .updateUserComment(userParams.getName(), userParams.getDescription());
                if (!r.isValid())
                {
                    return r.getDescription();
                }
            }

            IUserDataValidator dataValidator = linuxUserService.getDataValidator();
            FieldValidationReport fr = dataValidator.validateGroupName(userParams.getPrimaryGroup());
            if (!fr.isValid())
            {
                return fr.getDescription();
            }

            for (String groupName : userParams.getAdditionalGroups())
            {
                fr = dataValidator.validateGroupName(groupName);
                if (!fr.isValid())
                {
                    return fr.getDescription();
                }
            }
        }

        // An action other than create or update needs no check, so null is returned.
        return null;
    }

    /**
     * Validate user parameters if target OS is Windows
     *
     * @param userParams user parameters
     * @return null if user parameters is valid, error text otherwise
     */
    @Nullable
    private String validateWindowsUser(IUserParameters userParams)
    {
        final IWindowsUserService windowsUserService = windowsUserServiceProvider.get();
        IWindowsUserOperationsValidator validator = windowsUserService.getOperationsValidator();

        // On Windows, creation checks only the name, comment and password.
        if (userParams.getAction() == IUserParameters.UserAction.CREATE)
        {
            UserInfo1 u = UserInfo1
                .builder()
                .setName(userParams.getName())
                .setComment(userParams.getDescription())
                .setPassword(userParams.getPassword())
                .build();

            OperationValidationReport r = validator.createUser(u);
            if (!r.isValid())
            {
                return r.getDescription();
            }
        }
        else if (userParams.getAction() == IUserParameters.UserAction.UPDATE)
        {
            // The update checks run in a fixed order: membership of the two groups, the comment,
            // then the service logon right. The first invalid report stops the rest.
            OperationValidationReport r = validator.addUserToGroup(userParams.getName(), UserGroup.USERS);
            if (!r.isValid())
            {
                return r.getDescription();
            }
            r = validator.addUserToGroup(userParams.getName(), UserGroup.PERFOMANCE_LOG_USERS);
            if (!r.isValid())
            {
                return r.getDescription();
            }
            r = validator.updateUserComment(userParams.getName(), userParams.getDescription());
            if (!r.isValid())
            {
                return r.getDescription();
            }
            r = validator.addAccountRight(userParams.getName(), LsaAccountRight.SE_SERVICE_LOGON_NAME);
            if (!r.isValid())
            {
                return r.getDescription();
            }
        }

        return null;
    }

    private boolean notExists(Path p)
    {
        // Links are not followed, so a symbolic link whose target is missing still counts as
        // existing.
        return !Files.exists(p, LinkOption.NOFOLLOW_LINKS);
    }

    private boolean isEmptyDirectory(Path p)
    {
        // Anything that is not a real directory, including a symbolic link to one, is not empty,
        // so it stays in the reported set.
        if (!Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS))
        {
            return false;
        }
        // The stream is closed by try-with-resources. An IOException while listing escapes as
        // UncheckedIOException, which describeApplyFailure reports with the generic failure
        // message.
        try (Stream<Path> children = Files.list(p))
        {
            return !children.findAny().isPresent();
        }
        catch (IOException ex)
        {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Holds the error strings from the general checks as an immutable copy, so later changes to
     * the list built by the step do not affect the failure.
     */
    private static final class GeneralPreconditionsFailure implements IPreconditionFailure
    {
        private final List<String> errors;

        GeneralPreconditionsFailure(List<String> errors)
        {
            this.errors = ImmutableList.copyOf(errors);
        }

        @Nonnull
        @Override
        public List<String> getErrors()
        {
            return errors;
        }

        @Override
        public String toString()
        {
            return "GereralPreconditionsFailure{" +
                "errors=" + errors +
                '}';
        }
    }

    private static final class ProductsHomeNotEmptyFailure implements IProductsHomeNotEmptyFailure
    {
        private final ImmutableSet<Path> existingPaths;
        private final ImmutableList<String> errors;

        /**
         * Paths are sorted so the stored set and the message list them in a stable order.
         */
        private ProductsHomeNotEmptyFailure(Collection<Path> existingPaths)
        {
            List<Path> paths = new ArrayList<>(existingPaths);
            Collections.sort(paths);
            this.existingPaths = ImmutableSet.copyOf(paths);

            // For paths /a and /b the list reads as a newline, "  • /a,", a newline, "  • /b." so
            // each path sits on its own bulleted line.
            StringJoiner joiner = new StringJoiner(",\n  • ", "\n  • ", ".");
            paths.stream()
                .map(p -> {
                    return p.toAbsolutePath().toString();
                })
                .forEachOrdered(joiner::add);
            this.errors = ImmutableList.of(Messages.productsHomeContainsFiles(joiner.toString()));
        }

        @Nonnull
        @Override
        public List<String> getErrors()
        {
            return errors;
        }

        @Nonnull
        @Override
        public Set<Path> getExistingPaths()
        {
            return this.existingPaths;
        }

        @Override
        public String toString()
        {
            return "ProductsHomeNotEmptyFailure{" +
                errors +
                '}';
        }
    }

    /**
     * Immutable copy of the hardware messages from all products in the request.
     */
    private static final class HardwareValidationFailure implements IHardwareValidationFailure
    {
        private final List<String> errors;

        HardwareValidationFailure(List<String> errors)
        {
            this.errors = ImmutableList.copyOf(errors);
        }

        @Nonnull
        @Override
        public List<String> getErrors()
        {
            return errors;
        }

        @Override
        public String toString()
        {
            return "HardwareValidationFailure{" +
                "errors=" + errors +
                '}';
        }
    }

    /**
     * Ties the user errors to one product key, which must not be null.
     */
    private static final class UserActionsValidationFailure
        implements IUserActionsValidationFailure
    {
        private final List<String> errors;
        private final ProductKey productKey;

        UserActionsValidationFailure(ProductKey productKey, List<String> errors)
        {
            checkArgument(productKey != null, "productKey must not be null");
            this.productKey = productKey;
            this.errors = ImmutableList.copyOf(errors);
        }

        @Nonnull
        @Override
        public ProductKey getProductKey()
        {
            return productKey;
        }

        @Nonnull
        @Override
        public List<String> getErrors()
        {
            return errors;
        }

        @Override
        public String toString()
        {
            return "UserActionsValidationFailure{" +
                "errors=" + errors +
                ", productKey=" + productKey +
                '}';
        }
    }

    /**
     * Carries no state; the single localized message is built on each call to getErrors.
     */
    private static final class SignatureValidationFailure implements ISignatureValidationFailure
    {
        @Nonnull
        @Override
        public List<String> getErrors()
        {
            return ImmutableList.of(Messages.signatureValidationFailed());
        }

        @Override
        public String toString()
        {
            return "SignatureValidationFailure{}";
        }
    }

    /**
     * Copies the maps and the list on construction and hands out unmodifiable views. Callers
     * cannot change them, and later changes to the step's collections do not reach the failure.
     */
    private static final class ComponentServiceValidationFailure implements IComponentServiceValidationFailure
    {
        private final Map<ComponentKey, String> componentsWithRunningServices;
        private final Map<ComponentKey, String> componentsWithUnknownServiceStates;
        private final List<String> errors;

        ComponentServiceValidationFailure(Map<ComponentKey, String> componentsWithRunningServices,
                                          Map<ComponentKey, String> componentsWithUnknownServiceStates,
                                          List<String> errors)
        {
            this.componentsWithRunningServices = new HashMap<>(componentsWithRunningServices);
            this.componentsWithUnknownServiceStates = new HashMap<>(componentsWithUnknownServiceStates);
            this.errors = new ArrayList<>(errors);
        }

        @Nonnull
        @Override
        public Map<ComponentKey, String> getComponentsWithRunningServices()
        {
            return Collections.unmodifiableMap(componentsWithRunningServices);
        }

        @Nonnull
        @Override
        public Map<ComponentKey, String> getComponentsWithUnknownServiceStates()
        {
            return Collections.unmodifiableMap(componentsWithUnknownServiceStates);
        }

        @Nonnull
        @Override
        public List<String> getErrors()
        {
            return Collections.unmodifiableList(errors);
        }

        @Override
        public String toString()
        {
            return "ComponentServiceValidationFailure{" + "errors=" + errors + '}';
        }
    }

    /**
     * Records whether any product callback arrived and whether the validator reported all entities
     * as correct.
     */
    private static class CheckSignatureValidationListener extends SimpleSignatureValidationListener
    {
        private boolean ok;
        private boolean hasProductsToInstall;

        @Override
        public void onProductWarning(DistroProductInfo info)
        {
            hasProductsToInstall = true;
        }

        @Override
        public void onProductOk(DistroProductInfo info)
        {
            hasProductsToInstall = true;
        }

        @Override
        public void onAllEntitiesOk()
        {
            ok = true;
        }

        boolean isOk()
        {
            // If no product callback arrived there was nothing to install, so the check passes
            // even without an all-entities-ok call.
            return ok || !hasProductsToInstall;
        }
    }

    /**
     * Chooses a common unit in which the required and actual sizes differ as whole numbers, so a
     * memory shortage is not shown as two equal rounded values.
     */
    static final class ByteSizeDifferenceCalculator
    {
        private final BigInteger required;
        private final BigInteger actual;
        private final ByteSizeUnit unit;

        private ByteSizeDifferenceCalculator(BigInteger requiredBytes, BigInteger actualBytes)
        {
            DecimalFormat dec = new DecimalFormat();
            dec.setMinimumIntegerDigits(1);
            dec.setMinimumFractionDigits(0);
            dec.setMaximumFractionDigits(0);

            ByteSizeUnit[] units = ByteSizeUnit.values();
            // Units are tried from the last enum constant down to the first. A unit is skipped
            // when the required size is below one unit, when both whole counts are equal, or when
            // the two remainders, as whole percentages of the unit, differ.
            for (int i = units.length - 1; i >= 0; --i)
            {
                ByteSizeUnit currentUnit = units[i];
                BigInteger bytesInUnit = currentUnit.toBytes(BigInteger.ONE);
                BigInteger[] req = requiredBytes.divideAndRemainder(bytesInUnit);
                if (req[0].longValue() < 1)
                {
                    continue;
                }
                BigInteger[] act = actualBytes.divideAndRemainder(bytesInUnit);
                if (req[0].equals(act[0]))
                {
                    continue;
                }
                // Example with a 1024-byte unit: required 3072 bytes gives 3 remainder 0, and
                // actual 2048 gives 2 remainder 0. The whole counts differ and both fractions are
                // 0, so the sizes read as 3 and 2 of that unit.
                BigInteger reqFraq = req[1].multiply(BigInteger.valueOf(100)).divide(bytesInUnit);
                BigInteger actFraq = act[1].multiply(BigInteger.valueOf(100)).divide(bytesInUnit);
                if (!reqFraq.equals(actFraq))
                {
                    continue;
                }

                required = req[0];
                actual = act[0];
                unit = currentUnit;
                return;
            }

            // When no unit fits, both sizes are kept in plain bytes.
            required = requiredBytes;
            actual = actualBytes;
            unit = ByteSizeUnit.B;
        }

        @Nonnull
        static ByteSizeDifferenceCalculator of(ByteSize required, ByteSize actual)
        {
            BigInteger requiredBytes = required.toBytes();
            BigInteger actualBytes = actual.toBytes();
            // validateHardware calls this only after finding physical memory smaller than
            // required, so the check holds there.
            checkArgument(requiredBytes.compareTo(actualBytes) > 0, "required must be >= actual");
            return new ByteSizeDifferenceCalculator(requiredBytes, actualBytes);
        }

        @Nonnull
        ByteSize getRequired()
        {
            return ByteSize.from(required, unit);
        }

        @Nonnull
        ByteSize getActual()
        {
            return ByteSize.from(actual, unit);
        }
    }

}
