/*
 * Walks the list of directories carried by the installation request and removes each one that
 * still exists. It logs once before the loop and once after each removal. An empty list returns
 * before anything is logged. The first directory that cannot be removed ends the loop with an
 * unchecked exception: earlier directories are already gone and later ones are left untouched.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com.google.common.io.MoreFiles;
import com.google.common.io.RecursiveDeleteOption;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Collection;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Deletes, with their contents, the existing directories the user confirmed for removal in the request. Deletion is
 * irreversible and cannot be cancelled, so there is no rollback.
 */
class DeleteConfirmedDirectoriesStep extends AbstractStep {

    private final InstallationActionRequest request;

    DeleteConfirmedDirectoriesStep(InstallationActionRequest request) {
        super(Messages.deleteConfirmedDirectoriesStepDescription(), true);
        this.request = request;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.deleteConfirmedDirectoriesStepStarted());
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.deleteConfirmedDirectoriesStepFailure());
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        Collection<Path> directories = request.getConfirmedDirectoriesToDelete();
        if (directories.isEmpty()) {
            return;
        }
        logger.info(Messages.directoryRemovalConfirmed());
        for (Path directory : directories) {
            // NOFOLLOW_LINKS makes a symbolic link count as existing even if its target is
            // missing. A path already gone is skipped, so if the list holds the same directory
            // twice, the second entry is passed over instead of failing.
            if (!Files.exists(directory, LinkOption.NOFOLLOW_LINKS)) {
                continue;
            }
            try {
                // Guava refuses recursive deletion on file systems without secure directory
                // streams unless ALLOW_INSECURE is given; with it, deletion proceeds on those
                // systems too.
                MoreFiles.deleteRecursively(directory, RecursiveDeleteOption.ALLOW_INSECURE);
            } catch (IOException e) {
                // doApply declares no checked exceptions, so the IOException is wrapped with a
                // message naming the directory, and the original is kept as the cause.
                throw new UncheckedIOException(Messages.cannotDeleteDirectory(directory.toString()), e);
            }
            logger.info(Messages.directoryDeleted(directory));
        }
    }
}
