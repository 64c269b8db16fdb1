/*
 * Declares the localizable log and exception texts used by the install actions. LocalizableFactory
 * builds one shared implementation, exposed as Messages. Each method yields the text given by its
 * @DefaultString, with the numbered placeholders filled from the arguments in order.
 */
package com._1c.installer.logic.impl.session.install.plan.steps.actions;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

@Localizable
public interface IMessagesList
{
	/**
	 * Created once when the interface is initialized; the actions call it as
	 * IMessagesList.Messages.
	 */
	IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

	@DefaultString("IO error.")
	String ioException();

	@DefaultString("Cannot remove directory \"{0}\" from PATH environment variable: \"{1}\".")
	public String cannotRemovePathFromPath(String directory, String pathValue);

	/**
	 * DeleteFromPathEnvAction passes the directory for {0} and the exception's message for {1}.
	 */
	@DefaultString("Cannot append directory \"{0}\" to PATH environment variable: \"{1}\".")
	public String cannotAppendPathToPath(String directory, String pathValue);

	@DefaultString("Cannot delete file \"{0}\".")
	public String cannotDeleteFile(String file);

	/**
	 * Logged by DeleteFilesAction on each file once the failure threshold switches deletion to a
	 * single attempt.
	 */
	@DefaultString("Switching to deletion without retries of files, because too many files unable to guaranteed " +
		"delete.")
	public String switchingToSimpleDeletionOfFiles();

	@DefaultString("Cannot detect if file \"{0}\" was changed. File will not be deleted.")
	public String cannotDigestFile(String file);

	@DefaultString("Cannot delete directory \"{0}\".")
	public String cannotDeleteDirectory(String directory);

	/**
	 * Logged when a modifiable file's current digest differs from the recorded one, leaving the
	 * file in place.
	 */
	@DefaultString("File \"{0}\" has been changed since it was installed. The file will not be deleted.")
	public String fileChanged(String file);

	@DefaultString("File \"{0}\" deleted.")
	public String fileDeleted(String file);

	@DefaultString("Unchanged files search has been interrupted.")
	public String collectUnchangedFilesInterrupted();

	@DefaultString("Rollback of action \"{0}\" has been interrupted.")
	public String rollbackInterrupted(String actionName);

	/**
	 * Logged with the IOException when a modifiable file cannot be digested; such a file is kept.
	 */
	@DefaultString("Failed to calculate digest of file \"{0}\".")
	public String failedToCalculateDigest(String file);
}
