package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.host.FileOperations;
import com._1c.installer.logic.impl.session.gate.inventory.InventoryState;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractContextAwareStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.InstallationActionRequest;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Set;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Deletes the untouched files of the singleton components the installation replaced, as the context collected them,
 * with the folders they leave empty; they all lie under the products home. A file that cannot be deleted is logged
 * and kept. Deletion is irreversible, so there is no rollback.
 */
class DeleteOldSingletonFilesStep extends AbstractContextAwareStep<InstallProductStep.Context> {

    private final FileOperations fileOperations;
    private final String productName;

    /**
     * The inventory state and the request are not needed: the context collected the files.
     */
    DeleteOldSingletonFilesStep(InventoryState inventoryState, FileOperations fileOperations,
                                InstallationActionRequest request, String productName) {
        super(Messages.deleteOldSingletonFilesStepDescription(productName), false);
        this.fileOperations = fileOperations;
        this.productName = productName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.deleteOldSingletonFilesStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(Messages.deleteOldSingletonFilesStepCompleted(productName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.deleteOldSingletonFilesStepFailed(productName));
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        for (Set<Path> files : context.getOldSingletonFiles().values()) {
            for (Path file : files) {
                Path normalized = file.toAbsolutePath().normalize();
                try {
                    fileOperations.deleteWithEmptyParents(normalized);
                } catch (IOException e) {
                    logger.warn("Cannot delete file {}", normalized, e);
                }
            }
        }
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        // deletion of files is irreversible, rollback is not needed
    }
}
