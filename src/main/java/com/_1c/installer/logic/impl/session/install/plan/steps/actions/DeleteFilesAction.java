/*
 * Uninstalls the files recorded in an installed-files snapshot under a root directory and reports
 * progress. It first walks the snapshot and picks files: non-modifiable ones always, modifiable
 * ones only when they still exist and their digest matches the recorded SHA-1. It then deletes the
 * chosen files with retries, adding an equal share of the operation weight per file. Finally it
 * removes directories under the root that became empty.
 */
package com._1c.installer.logic.impl.session.install.plan.steps.actions;

import com._1c.chassis.gears.digest.FileDigester;
import com._1c.chassis.gears.io.FileUtil;
import com._1c.installer.logic.impl.session.gate.host.FileOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.base.ProgressTracker;
import com._1c.packaging.inventory.IInstalledFilesContainer;
import com._1c.packaging.inventory.IInventoryVersion;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteFilesAction
{
	private static final Logger LOGGER = LoggerFactory.getLogger(DeleteFilesAction.class);

	@Inject
	private FileOperations fileOperations;

	public double apply(IInventoryVersion inventoryVersion, IInstalledFilesContainer filesContainer, Path rootDir)
	{
		// Without weight or tracker, nothing is added to progress and the result is 0.
		return apply(inventoryVersion, filesContainer, rootDir, 0, null);
	}

	public double apply(IInventoryVersion inventoryVersion, IInstalledFilesContainer filesContainer, Path rootDir,
						double operationWeight,
						@Nullable ProgressTracker progressTracker)
	{
		inventoryVersion.loadComponentSnapshotsUninterruptibly();
		inventoryVersion.loadProductSnapshotsUninterruptibly();

		ArrayList<Path> filesToDelete = new ArrayList<>();

		FileDigester digester = new FileDigester();
		filesContainer.snapshotActionUninterruptibly((pathName, meta) ->
		{
			// Each path is resolved against the root, made absolute and normalized, so stored
			// paths carry no . or .. segments.
			Path f = rootDir.resolve(pathName)
					.toAbsolutePath()
					.normalize();
			if (meta.isModifiable())
			{
				// A modifiable file that is already gone is skipped, as is one whose digest cannot
				// be computed. Neither counts toward progress, since only queued files get a
				// share.
				if (Files.exists(f))
				{
					try
					{
						// Modifiable files are deleted only if unchanged since installation
						String digest = digester.digestFileUninterruptibly(f);
						if (digest.equals(meta.getSha1()))
						{
							filesToDelete.add(f);
						}
						else
						{
							LOGGER.info(IMessagesList.Messages.fileChanged(f.toString()));
						}
					}
					catch (IOException e)
					{
						LOGGER.warn(IMessagesList.Messages.failedToCalculateDigest(f.toString()), e);
					}
				}
			}
			else
			{
				// Non-modifiable files are queued without checking whether they still exist.
				filesToDelete.add(f);
			}
		});

		double totalWeight = 0;

		double fileWeight = 0;
		// Worked example: operationWeight 1.0 over 3 files gives 0.3333333333333333 per file. With
		// no tracker or no files, the share stays 0.
		if (progressTracker != null && filesToDelete.size() > 0)
		{
			// The weight is split evenly and rounded down to 16 significant digits, so the files never
			// add up to more than operationWeight.
			fileWeight = BigDecimal.valueOf(operationWeight)
					.divide(BigDecimal.valueOf(filesToDelete.size()), new MathContext(16, RoundingMode.DOWN))
					.doubleValue();
		}

		totalWeight = deleteFiles(progressTracker, filesToDelete, totalWeight, fileWeight);

		// Runs after all file deletions, so directories they emptied are removed too. The three
		// callbacks only log each outcome.
		fileOperations.deleteEmptyDirectories(rootDir,
				f -> LOGGER.debug("Directory deleted: {}", f),
				(f, e) -> LOGGER.warn(IMessagesList.Messages.cannotDeleteDirectory(f.toString()), e),
				f -> LOGGER.debug("Directory contains files: {}", f)
		);
		return totalWeight;
	}

	private static double deleteFiles(@Nullable ProgressTracker progressTracker,
									  List<Path> filesToDelete,
									  double totalWeightBeforeDelete, double fileWeight)
	{
		int nonDeletedFilesCount = 0; //A counter of unsuccessful deletion attempts
		double totalWeight = totalWeightBeforeDelete;

		//Each file is deleted with retries and a delay between them
		int repetitionsCountPerIter = 50;
		int interRepetitionTimeoutPerIter = 50;
		for (Path path : filesToDelete)
		{
			try
			{
				FileUtil.delete(path, repetitionsCountPerIter, interRepetitionTimeoutPerIter, TimeUnit.MILLISECONDS);
				LOGGER.info(IMessagesList.Messages.fileDeleted(path.toString()));
			}
			catch (IOException e)
			{
				LOGGER.warn(IMessagesList.Messages.cannotDeleteFile(path.toString()), e);
				nonDeletedFilesCount++;
			}

			//If at least 10% of the files or more than 60 files have not been deleted,
			//switch to deletion without retries
			if ((double) nonDeletedFilesCount / (double) filesToDelete.size() >= 0.1 || nonDeletedFilesCount > 60)
			{
				// The threshold stays reached once hit, because the counter never falls. For
				// example, 100 files switch after the 10th failure, and 1000 files after the 61st,
				// when the count passes 60.
				repetitionsCountPerIter = 1;
				interRepetitionTimeoutPerIter = 1;

				LOGGER.warn(IMessagesList.Messages.switchingToSimpleDeletionOfFiles());
			}

			//Progress advances for each file, whether it was deleted or not
			if (progressTracker != null && fileWeight > 0)
			{
				progressTracker.addProgressWeight(fileWeight);
				// The returned total is the sum of shares actually reported to the tracker.
				totalWeight += fileWeight;
			}
		}
		return totalWeight;
	}
}
