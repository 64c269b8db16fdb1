/*
 * Removes the files of the installer component recorded in the previous inventory version, as one
 * step of an installation plan. doApply locks the shared CentralInventory and reads three things:
 * the previous version, that version's metadata and the installer component installed in it. It
 * then releases the lock and asks DeleteFilesAction to delete the files under that component's
 * directory in the products home. The step needs both a previous version and an installer in it;
 * if either is missing, it ends with IllegalStateException. Rollback does nothing, so deleted
 * files are not restored.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.DeleteFilesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.packaging.inventory.IInstallerComponent;
import com._1c.packaging.inventory.IInventoryMeta;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Optional;

/**
 * Deletes installer files.
 * <p>
 * The step deletes files of the installer component from the previous version
 * of the inventory.
 * </p>
 */
class DeleteInstallerFilesStep extends AbstractStep {

    /**
     * Every read of inventory versions in this class happens while synchronized on this object.
     */
    private final CentralInventory centralInventory;

    private final DeleteFilesAction deleteFilesAction;

    private final IInventoryOperations inventoryOperations;

    /**
     * A null argument throws IllegalArgumentException before any field is assigned.
     */
    DeleteInstallerFilesStep(DeleteFilesAction deleteFilesAction, CentralInventory centralInventory,
                                    IInventoryOperations inventoryOperations) {
        super(
                Messages.deleteInstallerFilesStepDescription(),
                /* showProgressMessageOnCurrentActivity = */ false
        );
        Preconditions.checkArgument(centralInventory != null, "centralInventory must not be null");
        Preconditions.checkArgument(deleteFilesAction != null, "deleteComponentFilesAction must not be null");
        Preconditions.checkArgument(inventoryOperations != null, "inventoryOperations must not be null");
        this.centralInventory = centralInventory;
        this.deleteFilesAction = deleteFilesAction;
        this.inventoryOperations = inventoryOperations;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.deleteInstallerFilesStep());
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(Messages.deleteInstallerFilesStepCompleted());
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.deleteInstallerFilesStepFailed());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        final IInventoryVersion versionWhereRemovingInstallerLived;
        final Optional<IInstallerComponent> installerComponentOpt;
        final Path productsHome;
        // The version, its metadata and the installer are read together while other holders of the
        // same lock wait; the deletion itself runs after the lock is released.
        synchronized (centralInventory) {
            versionWhereRemovingInstallerLived = centralInventory.getPreviousVersion();

            Preconditions.checkState(
                    versionWhereRemovingInstallerLived != null,
                    "DeleteInstallerFilesStep must delete files from a dedicated inventory version "
                            + "mentioned in the context but it is null."
            );

            // The metadata supplies the products home that the component directory is resolved
            // against.
            IInventoryMeta meta = versionWhereRemovingInstallerLived.getMetadataUninterruptibly();
            installerComponentOpt = inventoryOperations
                    .getInstalledInstallerUninterruptibly(versionWhereRemovingInstallerLived);

            Preconditions.checkState(installerComponentOpt.isPresent(),
                    "DeleteInstallerFilesStep was planned but there is no Installer component in the saved "
                            + "inventory version to uninstall.");

            productsHome = meta.getProductsHome();
        }
        // The checkState above guarantees the Optional is present at this point.
        IInstallerComponent installerComponent = installerComponentOpt.get();
        // The directory comes from the products home of the previous version, not the current one,
        // so files are deleted where the old installer was placed.
        Path rootDir = InstalledFilesLayout
                .getComponentDir(productsHome, installerComponent.getKey());
        deleteFilesAction.apply(versionWhereRemovingInstallerLived, installerComponent, rootDir);
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // deletion of files is irreversible, rollback is not needed
    }

}
