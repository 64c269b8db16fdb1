/*
 * Installs a component's files into a target directory, either by extracting them from a jar
 * archive or by copying them from an already unpacked directory, and then marks the manifest's
 * executable files as executable. Both install paths hand the work to the jar extractor and return
 * the progress weight it reports. That weight is zero when the thread was already interrupted.
 * Rollback walks the same manifest list and deletes each installed file together with any parent
 * directories left empty.
 */
package com._1c.installer.logic.impl.session.install.plan.steps.actions;

import com._1c.installer.distro.service.ManifestPaths;
import com._1c.installer.logic.impl.session.gate.host.FileOperations;
import com._1c.installer.logic.impl.session.install.plan.steps.arc.JarExtractor;
import com._1c.installer.logic.impl.session.install.plan.steps.base.InstallationSuspensionRoutine;
import com._1c.installer.logic.impl.session.install.plan.steps.base.ProgressTracker;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Collection;
import java.util.jar.JarFile;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyFilesAction
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	@Inject
	private JarExtractor jarExtractor;
	@Inject
	private FileOperations fileOperations;

	/**
	 * Convenience overload for callers without progress reporting; the weight, tracker and
	 * suspension routine are all passed as null.
	 */
	public double apply(Path jarFile, Path targetDir, IManifestFiles manifestFiles)
	{
		return apply(jarFile, targetDir, manifestFiles, null, null, null);
	}

	public double apply(Path jarFile, Path targetDir, IManifestFiles manifestFiles, @Nullable BigDecimal mbWeight,
						@Nullable ProgressTracker progressTracker,
						@Nullable InstallationSuspensionRoutine installationSuspensionRoutine)
	{
		// Files are extracted before attributes change, because the executable files must already
		// exist under targetDir.
		double trackedWeight = extractFiles(jarFile, manifestFiles.getAllFiles(), targetDir, mbWeight, progressTracker,
			installationSuspensionRoutine);
		changeFileAttributes(manifestFiles.getExecutableFiles(), targetDir);
		return trackedWeight;
	}

	public double applyForDir(Path dir, Path targetDir, IManifestFiles manifestFiles, @Nullable BigDecimal mbWeight,
							  @Nullable ProgressTracker progressTracker,
							  @Nullable InstallationSuspensionRoutine installationSuspensionRoutine)
	{
		// Same order as the jar path: copy first, then set executable attributes on the copied
		// files.
		double trackedWeight = copyFiles(dir, manifestFiles.getAllFiles(), targetDir, mbWeight, progressTracker,
			installationSuspensionRoutine);
		changeFileAttributes(manifestFiles.getExecutableFiles(), targetDir);
		return trackedWeight;
	}

	private double extractFiles(Path jarFile, Collection<String> componentFiles, Path targetDir,
								@Nullable BigDecimal mbWeight,
								@Nullable ProgressTracker progressTracker,
								@Nullable InstallationSuspensionRoutine installationSuspensionRoutine)
	{
		// An interrupted thread skips extraction entirely and reports zero weight. The interrupt
		// flag is only read, not cleared.
		if (Thread.currentThread().isInterrupted())
		{
			return 0;
		}

		// try-with-resources closes the archive once extraction returns or throws. A failure to
		// open or read it surfaces as an UncheckedIOException carrying the localized IO error
		// text.
		try (JarFile jar = new JarFile(jarFile.toFile()))
		{
			return jarExtractor.extractDataFiles(jar, componentFiles, targetDir, mbWeight, progressTracker,
				installationSuspensionRoutine);
		}
		catch (IOException ex)
		{
			throw new UncheckedIOException(IMessagesList.Messages.ioException(), ex);
		}
	}

	private double copyFiles(Path srcDir, Collection<String> componentFiles, Path targetDir,
							 @Nullable BigDecimal mbWeight, @Nullable ProgressTracker progressTracker,
							 @Nullable InstallationSuspensionRoutine installationSuspensionRoutine)
	{
		// Same interrupt rule as extraction: nothing is copied and zero is returned.
		if (Thread.currentThread().isInterrupted())
		{
			return 0;
		}

		return jarExtractor.copyUnpackedJarDataFiles(srcDir, componentFiles, targetDir, mbWeight, progressTracker,
			installationSuspensionRoutine);
	}

	private void changeFileAttributes(Collection<String> executableFiles, Path targetDir)
	{
		// Also skipped on interrupt, so an interrupted install can leave copied files without
		// their executable attribute.
		if (Thread.currentThread().isInterrupted())
		{
			return;
		}

		// Each manifest name is turned into a relative path and resolved against targetDir. The
		// iterator is built lazily from the stream.
		fileOperations.setExecutable(executableFiles.stream()
			.map(f -> targetDir.resolve(ManifestPaths.toRelativePath(f)))
			.iterator());
	}

	public void rollback(Path targetDir, IManifestFiles manifestFiles)
	{
		Collection<String> allFiles = manifestFiles.getAllFiles();
		// An empty manifest deletes nothing.
		if (allFiles.isEmpty())
		{
			return;
		}

		for (String file : allFiles)
		{
			Path targetFile = targetDir.resolve(ManifestPaths.toRelativePath(file));
			// Errors are caught per file, so one undeletable file does not stop the rest of the
			// rollback. The stack trace goes to trace level, and a non-empty message goes to info.
			try
			{
				fileOperations.deleteWithEmptyParents(targetFile);
			}
			catch (IOException ex)
			{
				logger.trace("IO error.", ex);
				if (!Strings.isNullOrEmpty(ex.getMessage()))
				{
					logger.info(ex.getMessage());
				}
			}
		}
	}

	/**
	 * Supplies manifest file names, which ManifestPaths converts to paths relative to the target
	 * directory.
	 */
	public interface IManifestFiles
	{
		Collection<String> getAllFiles();

		Collection<String> getExecutableFiles();
	}
}
