/*
 * Declares the catalogue of localizable texts used while planning and running install, modify and
 * uninstall steps for the installer, its products and their components. Each method returns one
 * message: @DefaultString supplies the default English wording, and its numbered placeholders
 * match the method's parameters. The shared Messages constant is the single instance that
 * LocalizableFactory builds from this interface, so texts are read as Messages.method(arguments)
 * and never by implementing the interface. Methods are grouped by step between dashed rule
 * comments. Many groups follow the same lifecycle: a short description, then started, interrupted,
 * completed and failed texts, and, where the step can be undone, rollback started, interrupted,
 * completed and failed texts.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.DistroKey;
import com._1c.packaging.model.shared.ProductKey;
import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

import java.nio.file.Path;

@SuppressWarnings({"AnnotationUseStyle", "MethodNamesCorrect"})
@Localizable
public interface IMessagesList {

  // Interface fields are implicitly public, static and final, so this is one shared instance
  // created when the interface is initialized; every message is reached through it, for example
  // Messages.distroNotFound(), and the factory call is the only place an implementation is
  // obtained.
  public final IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

  // Generic input/output failure text with no parameters, so it cannot say which file or operation
  // failed; any such detail has to be reported next to it.
  @DefaultString ("IO error.")
  String ioException();

  // Fixed text for a failed write to the central inventory; like ioException it takes no
  // arguments, so the same sentence covers every failed inventory write.
  @DefaultString ("Cannot write data to the central inventory.")
  String cannotWriteCentralInventory();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Prerequisites check")
  String checkPrerequisitesStepDescription();

  // Opens the prerequisites check group: this is the text for the check being applied, followed by
  // success, verdict, failure and interruption texts. The group has no rollback texts.
  @DefaultString ("Preconditions check.")
  String preconditionsCheckApplyDescription();

  // Success counterpart of the preconditions check; it takes no arguments, so it never lists what
  // was checked.
  @DefaultString ("Preconditions check completed.")
  String preconditionsCheckApplySuccess();

  // Verdict text, separate from preconditionsCheckApplyFailure: this one says the environment
  // fails the requirements, while the other says the check itself failed.
  @DefaultString ("Environment does not meet requirements.")
  String preconditionsCheckFailed();

  // Failure of the check itself, as opposed to a negative verdict; keep the two apart when
  // choosing which to show.
  @DefaultString ("Preconditions check failure.")
  String preconditionsCheckApplyFailure();

  // Interruption text for the check; it has no parameters, like every other text in this group
  // except the file list and hardware messages below.
  @DefaultString ("Preconditions check has been interrupted.")
  String preconditionsCheckInterrupted();

  // fileList is inserted as one string after the colon, so several paths must be joined into a
  // single string beforehand; an empty string leaves the sentence ending at the colon.
  @DefaultString ("These files or directories exist and will be removed during installation: {0}")
  String productsHomeContainsFiles(String fileList);

  // Disk space refusal with no amounts; unlike the memory and processor texts, it carries no
  // required or available figures.
  @DefaultString ("Not enough disk space for installation.")
  String notEnoughDiskSpace();

  // productName fills {0}; the text covers placing a 64-bit product on a 32-bit operating system
  // and takes no architecture arguments, because both architectures are written into the wording.
  @DefaultString ("Cannot install product \"{0}\" for x86_64 architecture on x86 OS.")
  String cannotInstall64ProductOn32Host(String productName);

  // No parameter, so the text does not name the distro that was looked for.
  @DefaultString ("Distro not found.")
  String distroNotFound();

  // Takes a ProductKey rather than a display name, so {0} shows the key in whatever text form it
  // formats to.
  @DefaultString ("Cannot find product \"{0}\" in distro.")
  String cannotFindProduct(ProductKey productKey);

  // Placeholders follow parameter order: {0} is the ComponentKey and {1} the ProductKey, both
  // shown in their formatted key form.
  @DefaultString ("Cannot find component \"{0}\" for product \"{1}\".")
  String cannotFindComponent(ComponentKey componentKey, ProductKey productKey);

  // All three values arrive as preformatted strings, so the caller picks the units; for example
  // productName "P", requiredMemory "4 GB" and availableMemory "2 GB" give "Product "P" requires 4
  // GB memory size ... There is 2 GB available."
  @DefaultString ("Product \"{0}\" requires {1} memory size to function properly. There is {2} available.")
  String memoryRequirementFail(String productName, String requiredMemory, String availableMemory);

  // Used when the available memory cannot be read, hence no third argument; the two string
  // literals are joined at compile time, and the trailing space in the first keeps the two
  // sentences apart.
  @DefaultString ("Product \"{0}\" requires {1} memory size to function properly. "
    + "But 1C:Enterprise Installer cannot check hardware requirement.")
  String memoryRequirementCannotBeChecked(String productName, String requiredMemory);

  // Frequencies are strings, so the caller decides units and rounding; {2} is the measured
  // processor frequency that fell short of {1}.
  @DefaultString ("Product \"{0}\" requires a processor with frequency at least {1} to function properly. "
    + "There is a processor with {2} frequency.")
  String frequencyRequirementFail(String productName, String requiredFrequency, String actualFrequency);

  // Counterpart of frequencyRequirementFail when the actual frequency cannot be measured, so only
  // the product and the required frequency are passed.
  @DefaultString ("Product \"{0}\" requires a processor with frequency at least {1} to function properly. "
    + "But 1C:Enterprise Installer cannot check hardware requirement.")
  String frequencyRequirementCannotBeChecked(String productName, String requiredFrequency);

  // Core counts are int rather than strings; for example requiredCores 4 and availableCores 2
  // yield "requires 4 processor cores ... There is 2 available."
  @DefaultString ("Product \"{0}\" requires {1} processor cores to function properly. There is {2} available.")
  String processorsRequirementFail(String productName, int requiredCores, int availableCores);

  // Counterpart of processorsRequirementFail when the core count cannot be determined; only the
  // required count is passed.
  @DefaultString ("Product \"{0}\" requires {1} processor cores to function properly. "
    + "But 1C:Enterprise Installer cannot check hardware requirement.")
  String processorsRequirementCannotBeChecked(String productName, int requiredCores);

  // componentName fills {0} and productName {1}; the text refuses removal because the component is
  // required, with no list of dependants.
  @DefaultString ("Cannot uninstall component \"{0}\" from product \"{1}\" because it is required component.")
  String cannotUninstallRequiredComponent(String componentName, String productName);

  // The text ends with a colon but names no dependants, and none are among its parameters; any
  // list of dependent components has to be reported separately.
  @DefaultString ("Cannot uninstall component \"{0}\" from product \"{1}\" because there are other"
    + " components in this product that depends on it:")
  String cannotUninstallDependantComponent(String componentName, String productName);

  // Names a single service in {1}; a component with several running services needs this text once
  // per service.
  @DefaultString ("Uninstalling component \"{0}\" has running service \"{1}\".")
  String uninstallingComponentsHasRunningServices(String componentName, String serviceName);

  // Variant for a service whose state could not be determined, as opposed to one known to be
  // running.
  @DefaultString ("Uninstalling component \"{0}\" has service \"{1}\" which status is undetermined.")
  String uninstallingComponentServiceStatusUnknown(String componentName, String serviceName);

  // Install-side counterpart of the uninstall service texts: the service name in {1} is the one
  // the component would create and that already exists and is running.
  @DefaultString ("Installing component \"{0}\" is going to create a service \"{1}\" but there is already a running"
    + " service with this name.")
  String installingComponentsHasRunningServices(String componentName, String serviceName);

  // Variant of the previous text for an existing service of that name whose status is unknown; the
  // two literals are joined at compile time.
  @DefaultString ("Installing component \"{0}\" is going to create a service \"{1}\" but there is already"
    + "a service with this name which status is undetermined.")
  String installingComponentServiceStatusUnknown(String componentName, String serviceName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("1C:Enterprise Installer files copying")
  String copyInstallerFilesStepDescription();

  // Start text of the installer file copy group; this group pairs a forward lifecycle of started,
  // interrupted, completed and failed with four rollback texts about removing what was copied.
  @DefaultString ("Starting to copy 1C:Enterprise Installer files.")
  String copyInstallerFilesStepStarted();

  // Forward interruption text; rollback interruption has its own separate text further down the
  // group.
  @DefaultString ("1C:Enterprise Installer files copying has been cancelled.")
  String copyInstallerFilesStepInterrupted();

  // Success text for the copy; takes no arguments, so it does not name the target directory.
  @DefaultString ("1C:Enterprise Installer files copying completed.")
  String copyInstallerFilesStepCompleted();

  // Forward failure text; the rollback texts that follow describe undoing the partial copy.
  @DefaultString ("1C:Enterprise Installer files copying has failed.")
  String copyInstallerFilesStepFailed();

  // Announces that rollback starts; its outcomes are the interrupted, completed and failed
  // rollback texts that follow.
  @DefaultString ("Copied files will be removed.")
  String copyInstallerFilesStepRollback();

  // Rollback can itself be interrupted; this text reports that copied files may remain.
  @DefaultString ("Failed to remove copied files due to interruption.")
  String copyInstallerFilesStepRollbackInterrupted();

  // Rollback success, meaning the copied files were removed.
  @DefaultString ("Copied files were removed.")
  String copyInstallerFilesStepRollbackCompleted();

  // Rollback failure, distinct from copyInstallerFilesStepFailed, which reports the forward copy
  // failing.
  @DefaultString ("Failed to remove copied files.")
  String copyInstallerFilesStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Inventory version for new 1C:Enterprise Installer creation.")
  String createInstallReinstallInstallerInventoryVersionStepDescription();

  // Start text of the inventory version group for the new installer; it takes no arguments, like
  // the rest of this group.
  @DefaultString ("Inventory version for new 1C:Enterprise Installer creation.")
  String createInstallReinstallInstallerInventoryVersionStep();

  // Interruption text of the inventory version group; used for the forward step, not for rollback.
  @DefaultString ("Inventory version for new 1C:Enterprise Installer creation.")
  String createInstallReinstallInstallerInventoryVersionStepInterrupted();

  // Completion text; from here the group goes on to failure and then three rollback texts about
  // the inventory state.
  @DefaultString ("Inventory version prepared for 1C:Enterprise Installer installation.")
  String createInstallReinstallInstallerInventoryVersionStepCompleted();

  // Forward failure text of the inventory preparation.
  @DefaultString ("Inventory preparation for 1C:Enterprise Installer installation has failed.")
  String createInstallReinstallInstallerInventoryVersionStepFailed();

  // Rollback start; its outcomes are the rolled-back and rollback failed texts that follow, and
  // this group has no rollback interrupted text.
  @DefaultString ("Inventory state will be rolled back.")
  String createInstallReinstallInstallerInventoryVersionRollback();

  // Rollback success text for the inventory state.
  @DefaultString ("Inventory state was rolled back.")
  String createInstallReinstallInstallerInventoryVersionRolledback();

  // Rollback failure text; the inventory state may then differ from before the step.
  @DefaultString ("Inventory state rollback failure.")
  String createInstallReinstallInstallerInventoryVersionRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Inventory update")
  String registerInstallerStepDescription();

  // Start text of the installer registration group; the group has no rollback started or rollback
  // failed texts, only a rolled-back outcome.
  @DefaultString ("1C:Enterprise Installer is being registered in the inventory.")
  String registerInstallerStep();

  // Forward interruption of the registration.
  @DefaultString ("1C:Enterprise Installer registration process interrupted.")
  String registerInstallerStepInterrupted();

  // Forward success of the registration.
  @DefaultString ("1C:Enterprise Installer registration process completed.")
  String registerInstallerStepCompleted();

  // Forward failure of the registration.
  @DefaultString ("1C:Enterprise Installer registration process failed.")
  String registerInstallerStepFailed();

  // Rolled-back outcome worded as the inventory being left unchanged rather than restored.
  @DefaultString ("Inventory has not been changed.")
  String registerInstallerStepRolledback();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("System variables update")
  String exportInstallerPathStepDescription();

  // Start text for adding installer executables to system variables; this group has a full
  // rollback sequence except an interrupted rollback text.
  @DefaultString ("1C:Enterprise Installer executables are being registered in the system variables.")
  String exportInstallerPathStep();

  // Forward interruption of the system variables update.
  @DefaultString ("1C:Enterprise Installer executables registration in the system variables has been interrupted.")
  String exportInstallerPathStepInterrupted();

  // Forward success of the system variables update.
  @DefaultString ("1C:Enterprise Installer executables registration in the system variables completed.")
  String exportInstallerPathStepCompleted();

  // Forward failure; the rollback texts that follow speak of reverting modifications already
  // committed.
  @DefaultString ("Cannot register 1C:Enterprise Installer executables in the system variables.")
  String exportInstallerPathStepFailed();

  // Rollback start: all committed system variable changes are to be reverted.
  @DefaultString ("All committed system variables modifications will be reverted.")
  String exportInstallerPathStepRollback();

  // Rollback success for the system variable changes.
  @DefaultString ("All committed system variables modifications have been reverted.")
  String exportInstallerPathStepRolledback();

  // Rollback failure; the variables may keep some of the changes.
  @DefaultString ("Failed to revert modified system variables.")
  String exportInstallerPathStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Information about installed 1C:Enterprise Installer commit.")
  String installReinstallInstallerCommitInventoryStepDescription();

  // Start text of the installer inventory commit group, which has only start, completion and
  // failure texts, with no interruption or rollback messages.
  @DefaultString ("Information about installed 1C:Enterprise Installer is being committing into the inventory.")
  String installReinstallInstallerCommitInventoryStep();

  // Commit success text.
  @DefaultString ("Information about installed 1C:Enterprise Installer has been committed into the inventory.")
  String installReinstallInstallerCommitInventoryStepCompleted();

  // Commit failure text.
  @DefaultString ("Failed to commit information about installed 1C:Enterprise Installer into the inventory.")
  String installReinstallInstallerCommitInventoryStepFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("1C:Enterprise Installer is being unregistered from the inventory.")
  String unregisterInstallerStep();

  // Description of the installer unregistration group; in this group the start text comes before
  // the description in declaration order, which has no effect on behaviour.
  @DefaultString ("1C:Enterprise Installer unregistration")
  String unregisterInstallerStepDescription();

  // Forward interruption of the unregistration.
  @DefaultString ("1C:Enterprise Installer unregistration process interrupted.")
  String unregisterInstallerStepInterrupted();

  // Forward success of the unregistration.
  @DefaultString ("1C:Enterprise Installer unregistration process completed.")
  String unregisterInstallerStepCompleted();

  // Forward failure of the unregistration.
  @DefaultString ("1C:Enterprise Installer unregistration process failed.")
  String unregisterInstallerStepFailed();

  // Same wording as registerInstallerStepRolledback: unregistration rollback is reported as the
  // inventory being unchanged.
  @DefaultString ("Inventory has not been changed.")
  String unregisterInstallerStepRolledback();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("1C:Enterprise Installer files removal")
  String deleteInstallerFilesStepDescription();

  // Start text of installer file removal; this group and the three that follow for shortcuts, URI
  // schemes and macOS bundles have only start, completed and failed texts.
  @DefaultString ("1C:Enterprise Installer files are being removed.")
  String deleteInstallerFilesStep();

  // Completion text of installer file removal.
  @DefaultString ("1C:Enterprise Installer files have been removed.")
  String deleteInstallerFilesStepCompleted();

  // Failure text of installer file removal.
  @DefaultString ("Failed to remove 1C:Enterprise Installer files.")
  String deleteInstallerFilesStepFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Old 1C:Enterprise Installer version shortcuts deletion")
  String deleteInstallerShortcutsStepDescription();

  // Start text for removing the old installer's shortcuts.
  @DefaultString ("1C:Enterprise Installer shortcuts are being removed.")
  String deleteInstallerShortcutsStep();

  // Completion text of shortcut removal.
  @DefaultString ("1C:Enterprise Installer shortcuts have been removed.")
  String deleteInstallerShortcutsStepCompleted();

  // Failure text of shortcut removal.
  @DefaultString ("Failed to remove 1C:Enterprise Installer shortcuts.")
  String deleteInstallerShortcutsStepFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Old 1C:Enterprise Installer version URI schemes deletion")
  String unregisterInstallerUriSchemesStepDescription();

  // Start text for removing the old installer's URI schemes.
  @DefaultString ("1C:Enterprise Installer URI schemes are being removed.")
  String unregisterInstallerUriSchemesStep();

  // Completion text of URI scheme removal.
  @DefaultString ("1C:Enterprise Installer URI schemes have been removed.")
  String unregisterInstallerUriSchemesStepCompleted();

  // Failure text of URI scheme removal.
  @DefaultString ("Failed to remove 1C:Enterprise Installer URI schemes.")
  String unregisterInstallerUriSchemesStepFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Old 1C:Enterprise Installer version macOS application bundle registrations deletion")
  String unregisterInstallerMacosApplicationsStepDescription();

  // Start text for removing the old installer's macOS application bundle registrations.
  @DefaultString ("1C:Enterprise Installer macOS application bundle registrations are being removed.")
  String unregisterInstallerMacosApplicationsStep();

  // Completion text of bundle unregistration.
  @DefaultString ("1C:Enterprise Installer macOS application bundle registrations have been removed.")
  String unregisterInstallerMacosApplicationsStepCompleted();

  // Failure text of bundle unregistration.
  @DefaultString ("Failed to unregister 1C:Enterprise Installer macOS application bundles.")
  String unregisterInstallerMacosApplicationsStepFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("1C:Enterprise Installer path update")
  String deleteInstallerPathsStepDescription();

  // Start text for clearing old installer executable paths from system variables; like the groups
  // above, it has no rollback texts.
  @DefaultString("System variable are being cleared of old 1C:Enterprise Installer executables paths.")
  String deleteInstallerPathsStep();

  // Completion text of clearing the paths.
  @DefaultString("System variable have been cleared of old 1C:Enterprise Installer executables paths.")
  String deleteInstallerPathsStepCompleted();

  // Failure text of clearing the paths.
  @DefaultString("Failed to remove old 1C:Enterprise Installer executables paths from system variables.")
  String deleteInstallerPathsStepFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Inventory version creation for product \"{0}\" installation.")
  String createInstallProductInventoryVersionStepDescription(String productName);

  // productName fills {0} in every forward text of this group, while the three rollback texts take
  // no argument and so do not name the product.
  @DefaultString("Inventory version creation for product \"{0}\" installation is being created.")
  String createInstallProductInventoryVersionStep(String productName);

  // Forward interruption; the rollback group here has no interrupted text.
  @DefaultString("Inventory version creation for product \"{0}\" installation has been cancelled.")
  String createInstallProductInventoryVersionStepInterrupted(String productName);

  // Forward success of the install inventory version.
  @DefaultString("Inventory version creation for product \"{0}\" installation completed.")
  String createInstallProductInventoryVersionStepCompleted(String productName);

  // Forward failure of the install inventory version.
  @DefaultString("Inventory version creation for product \"{0}\" installation failed.")
  String createInstallProductInventoryVersionStepFailed(String productName);

  // Rollback start; takes no product name.
  @DefaultString ("Inventory will be rolled back.")
  String createInstallProductInventoryVersionRollback();

  // Rollback success.
  @DefaultString("Inventory has been rolled back.")
  String createInstallProductInventoryVersionRolledback();

  // Rollback failure.
  @DefaultString("Inventory rollback has failed.")
  String createInstallProductInventoryVersionRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Inventory version creation for product \"{0}\" components modification.")
  String createModifyProductInventoryVersionStepDescription(String productName);

  // Modification counterpart of the install inventory version group; forward texts name the
  // product in {0}, and rollback texts take no arguments.
  @DefaultString("Inventory version creation for product \"{0}\" components modification is being created.")
  String createModifyProductInventoryVersionStep(String productName);

  // Forward interruption of the modification inventory version.
  @DefaultString("Inventory version creation for product \"{0}\" components modification has been interrupted.")
  String createModifyProductInventoryVersionStepInterrupted(String productName);

  // Forward success of the modification inventory version.
  @DefaultString("Inventory version creation for product \"{0}\" components modification completed.")
  String createModifyProductInventoryVersionStepCompleted(String productName);

  // Forward failure of the modification inventory version.
  @DefaultString("Inventory version creation for product \"{0}\" components modification failed.")
  String createModifyProductInventoryVersionStepFailed(String productName);

  // Rollback texts for the modification; these carry Step in their names, unlike the install
  // group's rollback texts.
  @DefaultString("Inventory will be rolled back.")
  String createModifyProductInventoryVersionStepRollback();

  // Rollback success for the modification inventory version.
  @DefaultString("Inventory has been rolled back.")
  String createModifyProductInventoryVersionStepRolledback();

  // Rollback failure for the modification inventory version.
  @DefaultString("Inventory rollback has failed.")
  String createModifyProductInventoryVersionStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Inventory update for product \"{0}\" installation")
  String registerProductStepDescription(String productName);

  // Start text of product registration; productName fills {0} in each forward text.
  @DefaultString("Product \"{0}\" is being registered in the 1C:Enterprise Installer inventory.")
  String registerProductStep(String productName);

  // Forward interruption of product registration.
  @DefaultString("Product \"{0}\" registration in the 1C:Enterprise Installer inventory has been interrupted.")
  String registerProductStepInterrupted(String productName);

  // Forward success of product registration.
  @DefaultString("Product \"{0}\" registration in the 1C:Enterprise Installer inventory has completed.")
  String registerProductStepCompleted(String productName);

  // Forward failure of product registration.
  @DefaultString("Product \"{0}\" registration in the 1C:Enterprise Installer inventory has failed.")
  String registerProductStepFailed(String productName);

  // Only rollback text of this group; it takes no product name and reports only the rolled-back
  // outcome.
  @DefaultString("Inventory has been rolled back.")
  String registerProductStepRolledback();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Product components registration has been interrupted.")
  String productComponentsRegistrationInterrupted();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Product \"{0}\" files copying")
  String copyProductFilesStepDescription(String productName);

  // Start text of product file copying; forward texts take productName for {0}, and rollback texts
  // take nothing.
  @DefaultString("Product \"{0}\" files are being copied.")
  String copyProductFilesStepStarted(String productName);

  // Forward interruption of product file copying.
  @DefaultString("Product \"{0}\" files copying has been interrupted.")
  String copyProductFilesStepInterrupted(String productName);

  // Forward success of product file copying.
  @DefaultString("Product \"{0}\" files copying has completed.")
  String copyProductFilesStepCompleted(String productName);

  // Forward failure of product file copying.
  @DefaultString("Product \"{0}\" files copying has failed.")
  String copyProductFilesStepFailed(String productName);

  // Rollback start: all files copied for the product are to be removed.
  @DefaultString("All copied files will be removed.")
  String copyProductFilesStepRollback();

  // Rollback interruption; some copied files may remain.
  @DefaultString("Copied files removal has been interrupted.")
  String copyProductFilesStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("Copied files has been removed.")
  String copyProductFilesStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("Copied files removal has failed.")
  String copyProductFilesStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Product \"{0}\" shortcuts creation")
  String createProductShortcutsStepDescription(String productName);

  // Start text of product shortcut creation; same shape as the product file copy group, with
  // productName only in the forward texts.
  @DefaultString("Product \"{0}\" shortcuts are being created.")
  String createProductShortcutsStepStarted(String productName);

  // Forward interruption of shortcut creation.
  @DefaultString("Product \"{0}\" shortcuts creation has been interrupted.")
  String createProductShortcutsStepInterrupted(String productName);

  // Forward success of shortcut creation.
  @DefaultString("Product \"{0}\" shortcuts creation has completed.")
  String createProductShortcutsStepCompleted(String productName);

  // Forward failure of shortcut creation.
  @DefaultString("Product \"{0}\" shortcuts creation has failed.")
  String createProductShortcutsStepFailed(String productName);

  // Rollback start: created shortcuts are to be removed.
  @DefaultString("All created shortcuts will be removed.")
  String createProductShortcutsStepRollback();

  // Rollback interruption of shortcut removal.
  @DefaultString("Created shortcuts removal has been interrupted.")
  String createProductShortcutsStepRollbackInterrupted();

  // Rollback success of shortcut removal.
  @DefaultString("Created shortcuts has been removed.")
  String createProductShortcutsStepRollbackCompleted();

  // Rollback failure text for this group.
  @DefaultString("Copied files removal has failed.")
  String createProductShortcutsStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Product \"{0}\" URI schemes registration")
  String registerProductUriSchemesStepDescription(String productName);

  // Start text of product URI scheme registration; forward texts name the product, and rollback
  // texts do not.
  @DefaultString("Product \"{0}\" URI schemes are being registered.")
  String registerProductUriSchemesStepStarted(String productName);

  // Forward interruption of URI scheme registration.
  @DefaultString("Product \"{0}\" URI schemes registration has been interrupted.")
  String registerProductUriSchemesStepInterrupted(String productName);

  // Forward success of URI scheme registration.
  @DefaultString("Product \"{0}\" URI schemes registration has completed.")
  String registerProductUriSchemesStepCompleted(String productName);

  // Forward failure of URI scheme registration.
  @DefaultString("Product \"{0}\" URI schemes registration has failed.")
  String registerProductUriSchemesStepFailed(String productName);

  // Rollback start: registered URI schemes are to be removed.
  @DefaultString("All registered URI schemes will be removed.")
  String registerProductUriSchemesStepRollback();

  // Rollback interruption.
  @DefaultString("Registered URI schemes removal has been interrupted.")
  String registerProductUriSchemesStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("Registered URI schemes has been removed.")
  String registerProductUriSchemesStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("Registered URI schemes removal has failed.")
  String registerProductUriSchemesStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Product \"{0}\" macOS application bundles registration")
  String registerProductMacosApplicationsStepDescription(String productName);

  // Start text of product macOS bundle registration; same layout as the URI scheme group.
  @DefaultString("Product \"{0}\" macOS application bundles are being registered.")
  String registerProductMacosApplicationsStepStarted(String productName);

  // Forward interruption of bundle registration.
  @DefaultString("Product \"{0}\" macOS application bundles registration has been interrupted.")
  String registerProductMacosApplicationsStepInterrupted(String productName);

  // Forward success of bundle registration.
  @DefaultString("Product \"{0}\" macOS application bundles registration has completed.")
  String registerProductMacosApplicationsStepCompleted(String productName);

  // Forward failure of bundle registration.
  @DefaultString("Product \"{0}\" macOS application bundles registration has failed.")
  String registerProductMacosApplicationsStepFailed(String productName);

  // Rollback start: registered bundles are to be removed.
  @DefaultString("All registered macOS application bundles will be removed.")
  String registerProductMacosApplicationsStepRollback();

  // Rollback interruption.
  @DefaultString("Registered macOS application bundles removal has been interrupted.")
  String registerProductMacosApplicationsStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("Registered macOS application bundles has been removed.")
  String registerProductMacosApplicationsStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("Registered macOS application bundles removal has failed.")
  String registerProductMacosApplicationsStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Copying files for the component {0}.")
  String copyingComponentFiles(String componentName);

  // componentName fills {0} here, yet the forward texts that follow take a product name, so this
  // group mixes component and product names in its output.
  @DefaultString ("Component files copying \"{0}\"")
  String copyComponentFilesStepDescription(String componentName);

  // The parameter here is productName, not the component name, so the text names only the product.
  @DefaultString("Product \"{0}\" component files are being copied.")
  String copyComponentFilesStepStarted(String productName);

  // Forward interruption, worded with the product name only.
  @DefaultString("Product \"{0}\" component files copying has been interrupted.")
  String copyComponentFilesStepInterrupted(String productName);

  // Forward success, worded with the product name only.
  @DefaultString("Product \"{0}\" component files copying has completed.")
  String copyComponentFilesStepCompleted(String productName);

  // Forward failure, worded with the product name only.
  @DefaultString("Product \"{0}\" component files copying has failed.")
  String copyComponentFilesStepFailed(String productName);

  // Rollback start for component file copying; no arguments.
  @DefaultString("All copied files will be removed.")
  String copyComponentFilesStepRollback();

  // Rollback interruption.
  @DefaultString("Copied files removal has been interrupted.")
  String copyComponentFilesStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("Copied files has been removed.")
  String copyComponentFilesStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("Copied files removal has failed.")
  String copyComponentFilesStepRollbackFailed();

  // Takes a ComponentKey, so {0} shows the key's text form; reports that copying was skipped
  // because the component is already installed, which is not a failure.
  @DefaultString ("Files copying is skipped because {0} was already installed.")
  String filesCopyingSkipped(ComponentKey componentKey);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product \"{0}\" component \"{1}\" shortcuts creation.")
  String copyComponentShortcutsStepDescription(String productName, String componentName);

  // Component shortcut group: {0} is productName and {1} componentName in every forward text, and
  // rollback texts take no arguments.
  @DefaultString("Product \"{0}\" component \"{1}\" shortcuts are being created.")
  String copyComponentShortcutsStepStarted(String productName, String componentName);

  // Forward interruption naming both product and component.
  @DefaultString("Product \"{0}\" component \"{1}\" shortcuts creation has been interrupted.")
  String copyComponentShortcutsStepInterrupted(String productName, String componentName);

  // Forward success naming both product and component.
  @DefaultString("Product \"{0}\" component \"{1}\" shortcuts creation has completed.")
  String copyComponentShortcutsStepCompleted(String productName, String componentName);

  // Forward failure naming both product and component.
  @DefaultString("Product \"{0}\" component \"{1}\" shortcuts creation has failed.")
  String copyComponentShortcutsStepFailed(String productName, String componentName);

  // Rollback start: created shortcuts are to be removed.
  @DefaultString("All created shortcuts will be removed.")
  String copyComponentShortcutsStepRollback();

  // Rollback interruption.
  @DefaultString("Created shortcuts removal has been interrupted.")
  String copyComponentShortcutsStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("Created shortcuts has been removed.")
  String copyComponentShortcutsStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("Created shortcuts removal has failed.")
  String copyComponentShortcutsStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("1C:Enterprise Installer shortcuts creation")
  String createInstallerShortcutsStepDescription();

  // Installer shortcut creation texts; none take arguments, since there is only the installer
  // itself to name.
  @DefaultString("1C:Enterprise Installer shortcuts are being created.")
  String createInstallerShortcutsStepStarted();

  // Forward interruption.
  @DefaultString("1C:Enterprise Installer shortcuts creation has been interrupted.")
  String createInstallerShortcutsStepInterrupted();

  // Forward success.
  @DefaultString("1C:Enterprise Installer shortcuts creation has completed.")
  String createInstallerShortcutsStepCompleted();

  // Forward failure.
  @DefaultString("1C:Enterprise Installer shortcuts creation has failed.")
  String createInstallerShortcutsStepFailed();

  // Rollback start.
  @DefaultString("All created shortcuts will be removed.")
  String createInstallerShortcutsStepRollback();

  // Rollback interruption.
  @DefaultString("Created shortcuts removal has been interrupted.")
  String createInstallerShortcutsStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("Created shortcuts has been removed.")
  String createInstallerShortcutsStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("Created shortcuts removal has failed.")
  String createInstallerShortcutsStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString ("Product \"{0}\" component \"{1}\" instance creation.")
  String createComponentInstanceStepDescription(String productName, String componentName);

  // Component instance group: {0} is productName and {1} componentName in the forward texts.
  @DefaultString("Product \"{0}\" component \"{1}\" instance are being created.")
  String createComponentInstanceStepStarted(String productName, String componentName);

  // Forward interruption of instance creation.
  @DefaultString("Product \"{0}\" component \"{1}\" instance creation has been interrupted.")
  String createComponentInstanceStepInterrupted(String productName, String componentName);

  // Forward success of instance creation.
  @DefaultString("Product \"{0}\" component \"{1}\" instance creation has completed.")
  String createComponentInstanceStepCompleted(String productName, String componentName);

  // Forward failure of instance creation.
  @DefaultString("Product \"{0}\" component \"{1}\" instance creation has failed.")
  String createComponentInstanceStepFailed(String productName, String componentName);

  // Rollback start: the created instance is to be removed.
  @DefaultString("Component instance will be removed.")
  String createComponentInstanceStepRollback();

  // Rollback interruption.
  @DefaultString("Created component instance removal has been interrupted.")
  String createComponentInstanceStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("Created component instance has been removed.")
  String createComponentInstanceStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("Created component instance removal has failed.")
  String createComponentInstanceStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product \"{0}\" component \"{1}\" OS services creation.")
  String createComponentServicesStepDescription(String productName, String componentName);

  // OS service creation group: {0} product and {1} component in forward texts; only the failure
  // text adds an error message.
  @DefaultString("Product \"{0}\" component \"{1}\" OS services are being created.")
  String createComponentServicesStepStarted(String productName, String componentName);

  // Forward interruption of service creation.
  @DefaultString("Product \"{0}\" component \"{1}\" OS services creation has been interrupted.")
  String createComponentServicesStepInterrupted(String productName, String componentName);

  // Forward success of service creation.
  @DefaultString("Product \"{0}\" component \"{1}\" OS services creation has completed.")
  String createComponentServicesStepCompleted(String productName, String componentName);

  // errorMessage fills {2} after the colon, so the cause is shown inline; an empty string leaves
  // the text ending at the colon.
  @DefaultString("Product \"{0}\" component \"{1}\" OS services creation has failed: {2}")
  String createComponentServicesStepStepFailed(String productName, String componentName, String errorMessage);

  // Rollback start: the created OS services are to be removed.
  @DefaultString("All OS services will be removed.")
  String createComponentServicesStepRollback();

  // Rollback interruption.
  @DefaultString("Created OS services removal has been interrupted.")
  String createComponentServicesStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("Created OS services has been removed.")
  String createComponentServicesStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("Created OS services removal has failed.")
  String createComponentServicesStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product \"{0}\" component \"{1}\" OS services start.")
  String startComponentServicesStepDescription(String productName, String componentName);

  // OS service start group, with no rollback texts.
  @DefaultString("Product \"{0}\" component \"{1}\" OS services are being started.")
  String startComponentServicesStepStarted(String productName, String componentName);

  // Forward interruption of the service start.
  @DefaultString("Product \"{0}\" component \"{1}\" OS services start has been interrupted.")
  String startComponentServicesStepInterrupted(String productName, String componentName);

  // Forward success of the service start.
  @DefaultString("Product \"{0}\" component \"{1}\" OS services start has completed.")
  String startComponentServicesStepCompleted(String productName, String componentName);

  // The failure is worded as partial success: the product is reported as installed while the
  // service start failed, with the cause in {2}.
  @DefaultString("Product \"{0}\" was installed successfully but component \"{1}\" OS services start has failed: {2}")
  String startComponentServicesStepStepFailed(String productName, String componentName, String errorMessage);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product \"{0}\" component \"{1}\" URI schemes registration.")
  String registerComponentUriSchemesStepDescription(String productName, String componentName);

  // Component URI scheme group: {0} product, {1} component in forward texts, and rollback texts
  // without arguments.
  @DefaultString("Product \"{0}\" component \"{1}\" URI schemes are being registered.")
  String registerComponentUriSchemesStepStarted(String productName, String componentName);

  // Forward interruption.
  @DefaultString("Product \"{0}\" component \"{1}\" URI schemes registration has been interrupted.")
  String registerComponentUriSchemesStepInterrupted(String productName, String componentName);

  // Forward success.
  @DefaultString("Product \"{0}\" component \"{1}\" URI schemes registration has completed.")
  String registerComponentUriSchemesStepCompleted(String productName, String componentName);

  // Forward failure.
  @DefaultString("Product \"{0}\" component \"{1}\" URI schemes registration has failed.")
  String registerComponentUriSchemesStepFailed(String productName, String componentName);

  // Rollback start.
  @DefaultString("All registered URI schemes will be removed.")
  String registerComponentUriSchemesStepRollback();

  // Rollback interruption.
  @DefaultString("Registered URI schemes removal has been interrupted.")
  String registerComponentUriSchemesStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("Registered URI schemes has been removed.")
  String registerComponentUriSchemesStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("Registered URI schemes removal has failed.")
  String registerComponentUriSchemesStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product \"{0}\" component \"{1}\" macOS application bundles registration.")
  String registerComponentMacosApplicationsStepDescription(String productName, String componentName);

  // Component macOS bundle group, with the same placeholder layout as the component URI scheme
  // group.
  @DefaultString("Product \"{0}\" component \"{1}\" macOS application bundles are being registered.")
  String registerComponentMacosApplicationsStepStarted(String productName, String componentName);

  // Forward interruption.
  @DefaultString("Product \"{0}\" component \"{1}\" macOS application bundles registration has been interrupted.")
  String registerComponentMacosApplicationsStepInterrupted(String productName, String componentName);

  // Forward success.
  @DefaultString("Product \"{0}\" component \"{1}\" macOS application bundles registration has completed.")
  String registerComponentMacosApplicationsStepCompleted(String productName, String componentName);

  // Forward failure.
  @DefaultString("Product \"{0}\" component \"{1}\" macOS application bundles registration has failed.")
  String registerComponentMacosApplicationsStepFailed(String productName, String componentName);

  // Rollback start: bundle registrations are to be removed.
  @DefaultString("All registered macOS application bundle registrations will be removed.")
  String registerComponentMacosApplicationsStepRollback();

  // Rollback interruption.
  @DefaultString("Registered macOS application bundles unregister operation has been interrupted.")
  String registerComponentMacosApplicationsStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("Registered macOS application bundles has been removed.")
  String registerComponentMacosApplicationsStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("Registered macOS application bundles removal has failed.")
  String registerComponentMacosApplicationsStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("1C:Enterprise Installer URI schemes registration")
  String registerInstallerUriSchemesStepDescription();

  // Installer URI scheme registration texts; none take arguments.
  @DefaultString("1C:Enterprise Installer URI schemes are being registered.")
  String registerInstallerUriSchemesStepStarted();

  // Forward interruption.
  @DefaultString("1C:Enterprise Installer URI schemes registration has been interrupted.")
  String registerInstallerUriSchemesStepInterrupted();

  // Forward success.
  @DefaultString("1C:Enterprise Installer URI schemes registration has completed.")
  String registerInstallerUriSchemesStepCompleted();

  // Forward failure.
  @DefaultString("1C:Enterprise Installer URI schemes registration has failed.")
  String registerInstallerUriSchemesStepFailed();

  // Rollback start.
  @DefaultString("All registered URI schemes will be removed.")
  String registerInstallerUriSchemesStepRollback();

  // Rollback interruption.
  @DefaultString("Registered URI schemes removal has been interrupted.")
  String registerInstallerUriSchemesStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("Registered URI schemes has been removed.")
  String registerInstallerUriSchemesStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("Registered URI schemes removal has failed.")
  String registerInstallerUriSchemesStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("1C:Enterprise Installer macOS application bundles registration")
  String registerInstallerMacosApplicationsStepDescription();

  // Installer macOS bundle registration texts; rollback here is worded as unregistering rather
  // than removing.
  @DefaultString("1C:Enterprise Installer macOS application bundles are being registered.")
  String registerInstallerMacosApplicationsStepStarted();

  // Forward interruption.
  @DefaultString("1C:Enterprise Installer macOS application bundles registration has been interrupted.")
  String registerInstallerMacosApplicationsStepInterrupted();

  // Forward success.
  @DefaultString("1C:Enterprise Installer macOS application bundles registration has completed.")
  String registerInstallerMacosApplicationsStepCompleted();

  // Forward failure.
  @DefaultString("1C:Enterprise Installer macOS application bundles registration has failed.")
  String registerInstallerMacosApplicationsStepFailed();

  // Rollback start.
  @DefaultString("All registered macOS application bundles will be unregistered.")
  String registerInstallerMacosApplicationsStepRollback();

  // Rollback interruption.
  @DefaultString("Registered macOS application bundles unregister has been interrupted.")
  String registerInstallerMacosApplicationsStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("Registered macOS application bundles has been unregistered.")
  String registerInstallerMacosApplicationsStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("Registered macOS application bundles unregister has failed.")
  String registerInstallerMacosApplicationsStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Ring modules installation for \"{1}\" ({0})")
  String installRingModulesStepDescription(String productName, String componentName);

  // The text places {1}, the component, before {0}, the product, although parameters come product
  // first; for example ("P", "C") yields "component "C" for product "P"".
  @DefaultString("Ring modules registration of component \"{1}\" for product \"{0}\" are being installed.")
  String installRingModulesStepStarted(String productName, String componentName);

  // Same placeholder order as the start text: component {1}, then product {0}.
  @DefaultString("Ring modules registration of component \"{1}\" for product \"{0}\" has been interrupted.")
  String installRingModulesStepInterrupted(String productName, String componentName);

  // Forward success with the component named first.
  @DefaultString("Ring modules registration of component \"{1}\" for product \"{0}\" completed.")
  String installRingModulesStepCompleted(String productName, String componentName);

  // Forward failure with the component named first.
  @DefaultString("Ring modules registration of component \"{1}\" for product \"{0}\" has failed.")
  String installRingModulesStepFailed(String productName, String componentName);

  // Rollback start: registered modules are to be unregistered; no arguments.
  @DefaultString("All registered modules will be unregistered.")
  String installRingModulesStepRollback();

  // Rollback interruption.
  @DefaultString("Registered modules unregistered has been interrupetd.")
  String installRingModulesStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("Registered modules unregistered has completed.")
  String installRingModulesStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("Registered modules unregistered has failed.")
  String installRingModulesStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("System variables of component \"{1}\" of product \"{0}\" update")
  String exportComponentPathStepDescription(String productName, String componentName);

  // Component path export group: texts name the component {1} before the product {0}, so keep
  // argument order product first when calling.
  @DefaultString("Component \"{1}\" path of product \"{0}\" is being added into system variables.")
  String exportComponentPathStepStarted(String productName, String componentName);

  // Forward interruption text of the path export.
  @DefaultString("Component \"{1}\" path of product \"{0}\" export has been added into system variables.")
  String exportComponentPathStepInterrupted(String productName, String componentName);

  // Forward success of the path export.
  @DefaultString("Component \"{1}\" path of product \"{0}\" has been added into system variables.")
  String exportComponentPathStepCompleted(String productName, String componentName);

  // Forward failure of the path export.
  @DefaultString("Component \"{1}\" path of product \"{0}\" export into system variables has failed.")
  String exportComponentPathStepFailed(String productName, String componentName);

  // Rollback start, worded as the variables staying as before; the rollback outcomes follow.
  @DefaultString("System variables will stay as before.")
  String exportComponentPathStepRollback();

  // Rollback interruption.
  @DefaultString("System variables rollback has been interrupted.")
  String exportComponentPathStepRollbackInterrupted();

  // Rollback success.
  @DefaultString("System variables has been rolled back.")
  String exportComponentPathStepRollbackCompleted();

  // Rollback failure.
  @DefaultString("System variables rollback has failed.")
  String exportComponentPathStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Information about the product \"{0}\" inventory commit.")
  String installProductCommitInventoryStepDescription(String productName);

  // Install commit group with only start, completion and failure texts; productName fills {0}.
  @DefaultString("The product \"{0}\" information is being committing into the inventory.")
  String installProductCommitInventoryStep(String productName);

  // Commit success.
  @DefaultString("The product \"{0}\" information has been committed into the inventory.")
  String installProductCommitInventoryStepCompleted(String productName);

  // Commit failure.
  @DefaultString("The product \"{0}\" information commitment into the inventory has failed.")
  String installProductCommitInventoryStepFailed(String productName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Information about the product \"{0}\" inventory commit.")
  String modifyProductCommitInventoryStepDescription(String productName);

  // Same wording as the install commit group, so output alone does not show whether an install or
  // a modification was committed.
  @DefaultString("The product \"{0}\" information is being committing into the inventory.")
  String modifyProductCommitInventoryStep(String productName);

  // Commit success for modification.
  @DefaultString("The product \"{0}\" information has been committed into the inventory.")
  String modifyProductCommitInventoryStepCompleted(String productName);

  // Commit failure for modification.
  @DefaultString("The product \"{0}\" information commitment into the inventory has failed.")
  String modifyProductCommitInventoryStepFailed(String productName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Singletone component files removal in the process of product \"{0}\" installation")
  String deleteOldSingletonFilesStepDescription(String productName);

  // Singleton file removal during installation; productName fills {0}, and there are no rollback
  // texts.
  @DefaultString("Singleton component files are being removed in the process of product \"{0}\" installation.")
  String deleteOldSingletonFilesStep(String productName);

  // Completion text of singleton file removal.
  @DefaultString("Singleton component files has been removed in the process of product \"{0}\" installation.")
  String deleteOldSingletonFilesStepCompleted(String productName);

  // Failure text of singleton file removal.
  @DefaultString("Singleton component files removal in the process of product \"{0}\" installation has failed.")
  String deleteOldSingletonFilesStepFailed(String productName);

  // path is a String here, whereas directoryDeleted takes a Path, so the caller converts it to
  // text first.
  @DefaultString("Cannot delete directory \"{0}\".")
  String cannotDeleteDirectory(String path);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Inventory version creation for product \"{0}\" uninstallation creation.")
  String createUninstallProductInventoryVersionStepDescription(String productName);

  // Uninstall inventory version group: forward texts name the product in {0}, and rollback texts
  // take no arguments.
  @DefaultString("Inventory version creation for product \"{0}\" uninstallation is being created.")
  String createUninstallProductInventoryVersionStep(String productName);

  // Forward interruption.
  @DefaultString("Inventory version creation for product \"{0}\" uninstallation creation has been interrupted.")
  String createUninstallProductInventoryVersionStepInterrupted(String productName);

  // Forward success.
  @DefaultString("Inventory version creation for product \"{0}\" uninstallation creation completed.")
  String createUninstallProductInventoryVersionStepCompleted(String productName);

  // Forward failure.
  @DefaultString("Inventory version creation for product \"{0}\" uninstallation creation has failed.")
  String createUninstallProductInventoryVersionStepFailed(String productName);

  // Rollback start.
  @DefaultString("Inventory will be rolled back.")
  String createUninstallProductInventoryVersionRollback();

  // Rollback success.
  @DefaultString("Inventory has been rolled back.")
  String createUninstallProductInventoryVersionRolledback();

  // Rollback failure.
  @DefaultString("Inventory rollback has failed.")
  String createUninstallProductInventoryVersionRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Information about product \"{0}\" is being removed from the inventory.")
  String unregisterProductStep(String productName);

  // Product unregistration group: start, completion and failure texts, with its description
  // declared last.
  @DefaultString("Information about product \"{0}\" has been removed from the inventory.")
  String unregisterProductStepCompleted(String productName);

  // Failure text of product unregistration.
  @DefaultString("Information about product \"{0}\" removal has failed from the inventory.")
  String unregisterProductStepFailed(String productName);

  // Description of product unregistration; declaration order has no effect on behaviour.
  @DefaultString("Product \"{0}\" unregistration")
  String unregisterProductStepDescription(String productName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Information about the uninstalling product \"{0}\" is commited into the inventory.")
  String uninstallProductCommitInventoryStepDescription(String productName);

  // Uninstall commit group with no interruption or rollback texts; productName fills {0}.
  @DefaultString("Information about the uninstalling product \"{0}\" is being commited into the inventory.")
  String uninstallProductCommitInventoryStep(String productName);

  // Commit success for uninstallation.
  @DefaultString("Information about the uninstalling product \"{0}\" has been commited into the inventory.")
  String uninstallProductCommitInventoryStepCompleted(String productName);

  // Commit failure for uninstallation.
  @DefaultString("Information about the uninstalling product \"{0}\" commit into the inventory has failed.")
  String uninstallProductCommitInventoryStepFailed(String productName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Removal of component \"{1}\"'s ring modules in the process of uninstallation of product \"{0}\".")
  String deleteRingModulesStepDescription(String productName, String componentName);

  // Literals are joined at compile time; the component {1} is named before the product {0}, and
  // the group has no rollback texts.
  @DefaultString("Component \"{1}\"'s ring modules are being removed in the process of uninstallation of product "
    + "\"{0}\".")
  String deleteRingModulesStep(String productName, String componentName);

  // Completion text with the same placeholder order.
  @DefaultString("Component \"{1}\"'s ring modules has been removed in the process of uninstallation of product "
    + "\"{0}\".")
  String deleteRingModulesStepCompleted(String productName, String componentName);

  // Failure text with the same placeholder order.
  @DefaultString("Failed to remove component \"{1}\"'s ring modules in the process of uninstallation of product "
    + "\"{0}\".")
  String deleteRingModulesStepFailed(String productName, String componentName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("System variables update for component \"{1}\" in the process of removal product \"{0}\"")
  String deleteComponentPathsStepDescription(String productName, String componentName);

  // Path removal during uninstallation: the component {1} is named before the product {0} in each
  // text.
  @DefaultString("System variables are being cleared of component \"{1}\" executables paths in the process of "
    + "product \"{0}\" removal.")
  String deleteComponentPathsStep(String productName, String componentName);

  // Completion text of path removal.
  @DefaultString("Component \"{1}\" executables paths have been removed from system variables in the process of "
    + "product \"{0}\" removal.")
  String deleteComponentPathsStepCompleted(String productName, String componentName);

  // Failure text, worded as the paths staying in the system variables.
  @DefaultString("Component \"{1}\" executables paths have not been removed from system variables in the process of "
    + "product \"{0}\" removal due to failure.")
  String deleteComponentPathsStepFailed(String productName, String componentName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Component \"{1}\" files removal in the process of product \"{0}\" uninstallation")
  String deleteComponentFilesStepDescription(String productName, String componentName);

  // componentName is the only argument and fills {0}; unlike the step texts around it, the name is
  // not quoted.
  @DefaultString("Deleting files of the component {0}.")
  String deletingComponentFiles(String componentName);

  // Start text of component file removal, with the component {1} before the product {0}.
  @DefaultString("Component \"{1}\" files are being removed in the process of product \"{0}\" removal.")
  String deleteComponentFilesStep(String productName, String componentName);

  // Completion text of component file removal.
  @DefaultString("Component \"{1}\" files has been removed in the process of product \"{0}\" removal.")
  String deleteComponentFilesStepCompleted(String productName, String componentName);

  // Failure is worded as the whole product removal failing because of this component's files.
  @DefaultString("Product \"{0}\" remove failed due to component \"{1}\" files remove fail.")
  String deleteComponentFilesStepFailed(String productName, String componentName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Component \"{1}\" OS services removal in the process of product \"{0}\" uninstallation")
  String deleteComponentServicesStepDescription(String productName, String componentName);

  // OS service removal during uninstallation; component {1} before product {0}.
  @DefaultString("Component \"{1}\" OS services are being removed in the process of product \"{0}\" removal.")
  String deleteComponentServicesStep(String productName, String componentName);

  // Completion text of service removal.
  @DefaultString("Component \"{1}\" OS services has been removed in the process of product \"{0}\" removal.")
  String deleteComponentServicesStepCompleted(String productName, String componentName);

  // Like the other removal failures, but with errorMessage in {2} after the colon.
  @DefaultString("Product \"{0}\" remove failed due to component \"{1}\" OS services remove fail: {2}")
  String deleteComponentServicesStepFailed(String productName, String componentName, String errorMessage);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Component \"{1}\" shortcuts removal in the process of product \"{0}\" uninstallation")
  String deleteComponentShortcutsStepDescription(String productName, String componentName);

  // Shortcut removal during uninstallation; component {1} before product {0}.
  @DefaultString("Component \"{1}\" shortcuts are being removed in the process of product \"{0}\" removal.")
  String deleteComponentShortcutsStep(String productName, String componentName);

  // Completion text of shortcut removal.
  @DefaultString("Component \"{1}\" shortcuts has been removed in the process of product \"{0}\" removal.")
  String deleteComponentShortcutsStepCompleted(String productName, String componentName);

  // Failure text, worded as the product removal failing.
  @DefaultString("Product \"{0}\" remove failed due to component \"{1}\" shortcuts remove fail.")
  String deleteComponentShortcutsStepFailed(String productName, String componentName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Component \"{1}\" URI schemes removal in the process of product \"{0}\" uninstallation")
  String unregisterComponentUriSchemesStepDescription(String productName, String componentName);

  // URI scheme removal during uninstallation; component {1} before product {0}.
  @DefaultString("Component \"{1}\" URI schemes are being removed in the process of product \"{0}\" removal.")
  String unregisterComponentUriSchemesStep(String productName, String componentName);

  // Completion text of URI scheme removal.
  @DefaultString("Component \"{1}\" URI schemes has been removed in the process of product \"{0}\" removal.")
  String unregisterComponentUriSchemesStepCompleted(String productName, String componentName);

  // Failure text, worded as the product removal failing.
  @DefaultString("Product \"{0}\" remove failed due to component \"{1}\" URI schemes remove fail.")
  String unregisterComponentUriSchemesStepFailed(String productName, String componentName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Component \"{1}\" macOS application bundle registrations removal in the process of product "
    + "\"{0}\" uninstallation")
  String unregisterComponentMacosApplicationsStepDescription(String productName, String componentName);

  // macOS bundle unregistration during uninstallation; the two literals are joined at compile
  // time.
  @DefaultString("Component \"{1}\" macOS application bundles are being unregistered in the process of product "
    + "\"{0}\" removal.")
  String unregisterComponentMacosApplicationsStep(String productName, String componentName);

  // Completion text of bundle unregistration.
  @DefaultString("Component \"{1}\" macOS application bundles has been unregistered in the process of product "
    + "\"{0}\" removal.")
  String unregisterComponentMacosApplicationsStepCompleted(String productName, String componentName);

  // Failure text, worded as the product removal failing.
  @DefaultString("Product \"{0}\" remove failed due to component \"{1}\" macOS application bundles remove fail.")
  String unregisterComponentMacosApplicationsStepFailed(String productName, String componentName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product files removal \"{0}\"")
  String deleteProductFilesStepDescription(String productName);

  // Product-level file removal; productName fills {0}, and there are no rollback texts.
  @DefaultString("Product \"{0}\" files are being removed.")
  String deleteProductFilesStep(String productName);

  // Completion text of product file removal.
  @DefaultString("Product \"{0}\" files has been removed.")
  String deleteProductFilesStepCompleted(String productName);

  // Failure text of product file removal.
  @DefaultString("Failed to remove product \"{0}\" files.")
  String deleteProductFilesStepFailed(String productName);

  // Progress text with the product name unquoted, like deletingComponentFiles.
  @DefaultString ("Deleting files for the product {0}.")
  String deletingProductFiles(String productName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product shortcuts removal \"{0}\"")
  String deleteProductShortcutsStepDescription(String productName);

  // Product shortcut removal; productName fills {0}.
  @DefaultString("Product \"{0}\" shortcuts are being removed.")
  String deleteProductShortcutsStep(String productName);

  // Completion text of product shortcut removal.
  @DefaultString("Product \"{0}\" shortcuts has been removed.")
  String deleteProductShortcutsStepCompleted(String productName);

  // Failure text for product shortcut removal; its name differs from the surrounding
  // deleteProductShortcuts methods, so call it by this exact name.
  @DefaultString("Failed to remove product \"{0}\" shortcuts.")
  String deleteShortcutsFilesStepFailed(String productName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product URI schemes removal \"{0}\"")
  String unregisterProductUriSchemesStepDescription(String productName);

  // Product URI scheme removal; productName fills {0}.
  @DefaultString("Product \"{0}\" URI schemes are being removed.")
  String unregisterProductUriSchemesStep(String productName);

  // Completion text of product URI scheme removal.
  @DefaultString("Product \"{0}\" URI schemes has been removed.")
  String unregisterProductUriSchemesStepCompleted(String productName);

  // Failure text of product URI scheme removal.
  @DefaultString("Failed to remove product \"{0}\" URI schemes.")
  String unregisterProductUriSchemesStepFailed(String productName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product macOs application bundles registration removal \"{0}\"")
  String unregisterProductMacosApplicationsStepDescription(String productName);

  // Product macOS bundle unregistration; productName fills {0}.
  @DefaultString("Product \"{0}\" macOS application bundles are being unregistered.")
  String unregisterProductMacosApplicationsStep(String productName);

  // Completion text of product bundle unregistration.
  @DefaultString("Product \"{0}\" macOS application bundles has been unregistered.")
  String unregisterProductMacosApplicationsStepCompleted(String productName);

  // Failure text of product bundle unregistration.
  @DefaultString("Failed to unregister product \"{0}\" macOS application bundles.")
  String unregisterProductMacosApplicationsStepFailed(String productName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("1C:Enterprise Installer installation")
  String installInstallerStepDescription();

  // Top-level installer installation texts; none take arguments, and there are no rollback texts
  // in this group.
  @DefaultString("1C:Enterprise Installer is being installed.")
  String installInstallerStep();

  // Interruption of installer installation.
  @DefaultString("1C:Enterprise Installer installation has been cancelled.")
  String installInstallerStepInterrupted();

  // Success of installer installation.
  @DefaultString("1C:Enterprise Installer installation has completed.")
  String installInstallerStepCompleted();

  // Failure of installer installation.
  @DefaultString("1C:Enterprise Installer installation has failed.")
  String installInstallerStepFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("1C:Enterprise Installer is being reinstalled.")
  String reinstallInstallerStep();

  // Description for reinstallation, worded as an update; the start text is declared before it.
  @DefaultString("1C:Enterprise Installer update")
  String reinstallInstallerStepDescription();

  // Interruption of reinstallation.
  @DefaultString("1C:Enterprise Installer reinstallation has been cancelled.")
  String reinstallInstallerStepInterrupted();

  // Success of reinstallation.
  @DefaultString("1C:Enterprise Installer reinstallation has completed.")
  String reinstallInstallerStepCompleted();

  // Failure of reinstallation.
  @DefaultString("1C:Enterprise Installer reinstallation has failed.")
  String reinstallInstallerStepFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("All done actions will be rolled back.")
  String recursiveStepRollback();

  // Recursive rollback texts take no arguments, so they name no product or component; this is the
  // success text.
  @DefaultString("All done actions has been rolled back.")
  String recursiveStepRolledback();

  // Rollback failure text of the recursive group.
  @DefaultString("Rollback has failed.")
  String recursiveStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product \"{0}\" installation")
  String installProductStepDescription(String productName);

  // Top-level product installation texts; productName fills {0}.
  @DefaultString("Product \"{0}\" is being installed.")
  String installProductStep(String productName);

  // Interruption of product installation.
  @DefaultString("Product \"{0}\" installation has been cancelled.")
  String installProductStepInterrupted(String productName);

  // Success of product installation.
  @DefaultString("Product \"{0}\" has been installed.")
  String installProductStepCompleted(String productName);

  // Failure of product installation.
  @DefaultString("Product \"{0}\" installation has failed.")
  String installProductStepFailed(String productName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product \"{0}\" modification")
  String modifyProductStepDescription(String productName);

  // Top-level product modification texts; productName fills {0}.
  @DefaultString("Product \"{0}\" is being modified.")
  String modifyProductStep(String productName);

  // Interruption of modification.
  @DefaultString("Product \"{0}\" modification has been interrupted.")
  String modifyProductStepInterrupted(String productName);

  // Success of modification.
  @DefaultString("Product \"{0}\" has been modified.")
  String modifyProductStepCompleted(String productName);

  // Failure of modification.
  @DefaultString("Product \"{0}\" modification has failed.")
  String modifyProductStepFailed(String productName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product \"{0}\" is being uninstalled.")
  String uninstallProductStep(String productName);

  // Description of product uninstallation; its start text is declared before it.
  @DefaultString("Product uninstallation \"{0}\"")
  String uninstallProductStepDescription(String productName);

  // Interruption of uninstallation.
  @DefaultString("Product \"{0}\" uninstallation has been cancelled.")
  String uninstallProductStepInterrupted(String productName);

  // Success of uninstallation.
  @DefaultString("Product \"{0}\" has been uninstalled.")
  String uninstallProductStepCompleted(String productName);

  // Failure of uninstallation.
  @DefaultString("Product \"{0}\" uninstallation has failed.")
  String uninstallProductStepFailed(String productName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Unexpected exception occurred during product user management rollback \"{0}\".")
  String rollbackExceptionOccured(String productName);

  // User management texts come in creation and update pairs for started, interrupted, completed
  // and failed, each with productName in {0}; pick the pair that matches the operation.
  @DefaultString("User for product \"{0}\" is being created.")
  String manageProductUserCreationStepStarted(String productName);

  // Update counterpart of the creation start text.
  @DefaultString("User for product \"{0}\" is being updated.")
  String manageProductUserUpdateStepStarted(String productName);

  // Interruption during user creation.
  @DefaultString("User creation for product \"{0}\" has been interrupted.")
  String manageProductUserCreationStepInterrupted(String productName);

  // Interruption during user update.
  @DefaultString("User update for product \"{0}\" has been interrupted.")
  String manageProductUserUpdateStepInterrupted(String productName);

  // Creation success; this default text has no closing full stop, unlike most texts here.
  @DefaultString("User for product \"{0}\" has been created")
  String manageProductUserCreationStepCompleted(String productName);

  // Update success; like the creation success, it has no closing full stop.
  @DefaultString("User for product \"{0}\" has been updated")
  String manageProductUserUpdateStepCompleted(String productName);

  // Creation failure.
  @DefaultString("User creation for product \"{0}\" has failed.")
  String manageProductUserCreationStepFailed(String productName);

  // Update failure.
  @DefaultString("User update for product \"{0}\" has failed.")
  String manageProductUserUpdateStepFailed(String productName);


  // Shared rollback start for both creation and update; it takes no product name.
  @DefaultString("No new users will appear in the system.")
  String manageProductUserStepRollback();

  // Rollback interruption of the local users list.
  @DefaultString("Local users list revert has been interrupted.")
  String manageProductUserStepRollbackInterrupted();

  // Rollback success of the local users list.
  @DefaultString("Local users has been reverted.")
  String manageProductUserStepRollbackCompleted();

  // Rollback failure of the local users list.
  @DefaultString("Failed to revert local users list.")
  String manageProductUserStepRollbackFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product user management \"{0}\"")
  String productUserManagement(String productName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Applying deployment settings of product \"{0}\".")
  String deploymentSettingsManagement(String productName);

  // userName fills {0} unquoted; reported when creation is asked for a user that already exists.
  @DefaultString("Can not create user {0}. User already exists.")
  String userAlreadyExists(String userName);

  // Mirror of userAlreadyExists for an update of a user that is missing.
  @DefaultString("Can not update user {0}. User does not exist.")
  String userNotExists(String userName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Confirmed directories removal")
  String deleteConfirmedDirectoriesStepDescription();

  // Confirmed directory removal group: description, failure and start texts, with no completion or
  // rollback text.
  @DefaultString("Confirmed directories removal failure.")
  String deleteConfirmedDirectoriesStepFailure();

  // The start text states that the operation cannot be cancelled, so this group has no
  // interruption text.
  @DefaultString("Confirmed for removal directories are being removed. Operation can not be cancelled.")
  String deleteConfirmedDirectoriesStepStarted();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Current 1C:Enterprise Installer version is {0}.")
  String currentInstallerVersion(SemanticVersion version);

  // {1} is a SemanticVersion shown in its formatted form and {0} the product name; pair it with
  // currentInstallerVersion to show both versions.
  @DefaultString("Product {0} requires 1C:Enterprise Installer version higher or equal to {1} for installation.")
  String incorrectDistroInstallerVersion(String productName, SemanticVersion requiredVersion);

  // Header ending in a colon; the product names follow separately, since the method has no list
  // parameter.
  @DefaultString("A list of products unavailable for installation:")
  String unavailableDistroProductsList();

  // Uninstallation counterpart of the header above, also ending in a colon with no list argument.
  @DefaultString("A list of products unavailable for uninstallation:")
  String unavailableInventoryProductsList();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Distro \"{0}\" has been unregistered.")
  String distroUnregistered(DistroKey distroKey); // NOPMD

  @DefaultString("Distro \"{0}\" has been registered.")
  String distroRegistered(DistroKey distroKey); // NOPMD

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Product \"{0}\" has been installed.")
  String productInstalled(ProductKey productKey);

  // Event text keyed by ProductKey rather than a display name, unlike the step texts that take
  // productName strings.
  @DefaultString("Product \"{0}\" has been uninstalled.")
  String productUninstalled(ProductKey productKey);

  // Components-level uninstall event for the product key in {0}.
  @DefaultString("Product \"{0}\" components has been uninstalled.")
  String productComponentsUninstalled(ProductKey productKey);

  // Components-level install event for the product key in {0}.
  @DefaultString("Product \"{0}\" components has been installed.")
  String productComponentsInstalled(ProductKey productKey);

  // {0} is the ProductKey and {1} the ComponentKey, yet the text names the component first.
  @DefaultString("Component \"{1}\" of product \"{0}\" has been installed.")
  String componentInstalled(ProductKey productKey, ComponentKey componentKey);

  // Uninstall counterpart of componentInstalled, with the same placeholder order.
  @DefaultString("Component \"{1}\" of product \"{0}\" has been uninstalled.")
  String componentUninstalled(ProductKey productKey, ComponentKey componentKey);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Directory \"{0}\" has been deleted.")
  String directoryDeleted(Path path);

  // Records the user's confirmation of directory removal; it takes no paths, and each deleted
  // directory is reported through directoryDeleted.
  @DefaultString("User has confirmed the removal of existing directories.")
  String directoryRemovalConfirmed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("1C:Enterprise Installer \"{0}\" has been uninstalled.")
  String installerUninstalled(ComponentKey componentKey);

  // {0} is a ComponentKey, so the installer is identified by its key's text form.
  @DefaultString("1C:Enterprise Installer \"{0}\" has been installed.")
  String installerInstalled(ComponentKey componentKey);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("User \"{0}\" has been created.")
  String userCreated(String userName);

  // userName fills {0}; counterpart of userCreated.
  @DefaultString("User \"{0}\" has been deleted.")
  String userDeleted(String userName);

  // Update event for the user named in {0}.
  @DefaultString("User \"{0}\" has been updated.")
  String userUpdated(String userName);

  // Reports only that the comment was restored; neither the old nor the new comment text is
  // passed.
  @DefaultString("User \"{0}\" comment has been restored.")
  String userCommentRestored(String userName);

  // groupNames is a single string, so several groups must be joined into one string and placed
  // inside one pair of quotes.
  @DefaultString("User \"{0}\" has been added to the following groups \"{1}\".")
  String userAddedToGroups(String userName, String groupNames);

  // Removal counterpart of userAddedToGroups, with the same single joined string of group names.
  @DefaultString("User \"{0}\" has been removed from the following groups \"{1}\".")
  String userRemovedFromGroups(String userName, String groupNames);

  // Group creation event; groupName fills {0}.
  @DefaultString("User group \"{0}\" has been created.")
  String userGroupCreated(String groupName);

  // Group deletion event; groupName fills {0}.
  @DefaultString("User group \"{0}\" has been deleted.")
  String userGroupDeleted(String groupName);

  // {1} is rightName and {0} userName, so the right is named before the user although the user is
  // passed first.
  @DefaultString("Account right \"{1}\" has been added for user \"{0}\".")
  String userAccountRightAdded(String userName, String rightName);

  // Removal counterpart with the same placeholder order: right {1}, then user {0}.
  @DefaultString("Account right \"{1}\" has been removed for user \"{0}\".")
  String userAccountRightRemoved(String userName, String rightName);

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Signature validation failed.")
  String signatureValidationFailed();

//--------------------------------------------------------------------------------------------------------------------

  @DefaultString("Component {0} port change failed.")
  String manageDeploymentSettingsFailed(String componentName);
}
