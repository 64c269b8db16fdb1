/*
 * Copies the installer component's payload into its component folder under the editing products
 * home, and undoes that copy on rollback. doApply reads the installer component from the
 * distribution info and resolves the target folder from the editing products home. It then hands
 * the copy to CopyFilesAction, taking the files from the component archive or from the unpacked
 * folder depending on the package type. The targetDir field links the two phases: rollback acts
 * only if apply got as far as setting it. Every rollback status text is the apply phase
 * description followed by a space and a rollback message.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.distro.service.DistroLayout;
import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.CopyFilesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.arc.JarExtractor;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.model.distro.component.PackageType;
import com._1c.installer.model.distro.distro.InstallerComponent;
import com._1c.installer.model.distro.file.FileInfo;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Copies the files of the distribution's installer component, from its packed archive or its unpacked folder, into
 * its folder under the editing products home. The rollback deletes the files of its manifest from that folder.
 */
class CopyInstallerFilesStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final IInventoryOperations inventoryOperations;
    private final IDistroDataService distroDataService;
    private final CopyFilesAction copyFilesAction;
    /**
     * Set before copying starts; null means nothing was copied and the rollback does nothing.
     */
    private volatile Path targetDir;

    CopyInstallerFilesStep(CentralInventory centralInventory, IInventoryOperations inventoryOperations,
                           IDistroDataService distroDataService, CopyFilesAction copyFilesAction) {
        super(Messages.copyInstallerFilesStepDescription(), true);
        this.centralInventory = centralInventory;
        this.inventoryOperations = inventoryOperations;
        this.distroDataService = distroDataService;
        this.copyFilesAction = copyFilesAction;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.copyInstallerFilesStepStarted());
    }

    @Override
    protected void describeApplyResult() {
        // isInterrupted reads the flag without clearing it. An interrupted copy is therefore
        // reported as interrupted rather than completed, and the flag stays set for the caller.
        if (Thread.currentThread().isInterrupted()) {
            setApplyStatusDescription(Messages.copyInstallerFilesStepInterrupted());
        } else {
            setApplyStatusDescription(Messages.copyInstallerFilesStepCompleted());
        }
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.copyInstallerFilesStepFailed());
    }

    @Override
    protected void describeRollback() {
        // Building the rollback text on the apply phase description tells the user which apply
        // outcome is being undone, for example the failed text followed by the rollback text.
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.copyInstallerFilesStepRollback());
    }

    @Override
    protected void describeRollbackResult() {
        if (Thread.currentThread().isInterrupted()) {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.copyInstallerFilesStepRollbackInterrupted());
        } else {
            setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                    + Messages.copyInstallerFilesStepRollbackCompleted());
        }
    }

    @Override
    protected void describeRollbackFailure(Throwable e) {
        setRollbackStatusDescription(getApplyStatus().getPhaseDescription() + " "
                + Messages.copyInstallerFilesStepRollbackFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        // The installer component and its key are read fresh from the distribution info on every
        // apply.
        InstallerComponent installer = distroDataService.getDistroInfo().getInstaller();
        ComponentKey componentKey = installer.getComponentKey();
        // Returning here leaves targetDir null, so a later rollback of this step deletes nothing.
        if (installer.getFiles().isEmpty()) {
            // nothing to copy, and a distribution need not carry an empty payload
            return;
        }
        Path productsHome;
        // The editing products home is read under the centralInventory monitor. The
        // inventory-version steps hold that same monitor while they create, commit or drop
        // versions.
        synchronized (centralInventory) {
            productsHome = inventoryOperations.getEditingProductsHome(centralInventory);
        }
        // Assigned before copying, so a copy that fails partway is still rolled back.
        targetDir = InstalledFilesLayout.getComponentDir(productsHome, componentKey);
        Path darPath = distroDataService.getDarPath();
        // A PACKED component is copied out of its archive in the distribution; any other package
        // type is copied from the unpacked component folder. In that folder call, the three
        // trailing nulls sit where CopyProductFilesStep passes its MB weight, progress tracker and
        // suspension routine.
        if (installer.getPackageType() == PackageType.PACKED) {
            copyFilesAction.apply(DistroLayout.getComponentArchiveLocation(darPath, componentKey), targetDir,
                    createManifestFiles(installer.getFiles()));
        } else {
            copyFilesAction.applyForDir(DistroLayout.getUnpackedComponentDirLocation(darPath, componentKey),
                    targetDir, createManifestFiles(installer.getFiles()), null, null, null);
        }
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        if (targetDir != null) {
            // The manifest is rebuilt from the distribution info rather than kept from apply. It
            // therefore lists the same files apply copied, as long as that info returns the same
            // file list.
            copyFilesAction.rollback(targetDir, createManifestFiles(distroDataService.getDistroInfo().getInstaller().getFiles()));
        }
    }

    /**
     * The manifest of the given payload files, built as CopyComponentFilesStep builds a component's.
     */
    static CopyFilesAction.IManifestFiles createManifestFiles(List<FileInfo> files) {
        // Each getter streams over the file list again, maps every path through
        // JarExtractor.dataPath and collects the results into a set, so duplicate paths collapse
        // to one entry.
        return new CopyFilesAction.IManifestFiles() {

            @Override
            public Collection<String> getAllFiles() {
                return files.stream().map(f -> JarExtractor.dataPath(f.getPath()))
                        .collect(Collectors.toSet());
            }

            @Override
            public Collection<String> getExecutableFiles() {
                // Executable files are the subset flagged by FileInfo.isExecutable. They are
                // mapped the same way, so their names match entries returned by getAllFiles.
                return files.stream().filter(FileInfo::isExecutable)
                        .map(f -> JarExtractor.dataPath(f.getPath())).collect(Collectors.toSet());
            }
        };
    }
}
