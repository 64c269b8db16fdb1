/*
 * Deletes a product's or component's installed shortcuts, except those the current inventory
 * version still lists. A first walk, under the central inventory lock, resolves each shortcut path
 * and collects the ones missing from the current version. A second walk deletes only those through
 * the shortcut service. Matching between the walks uses the known folder name together with the
 * unresolved relative path.
 */
package com._1c.installer.logic.impl.session.install.plan.steps.actions;

import com._1c.installer.logic.impl.session.gate.host.ShortcutService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.session.IParametersResolver;
import com._1c.packaging.inventory.IInstalledShortcutsContainer;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class DeleteShortcutsAction
{
	@Inject
	private CentralInventory centralInventory;
	@Inject
	private IInventoryOperations inventoryOperations;
	@Inject
	private ShortcutService shortcutService;
	@Inject
	private IParametersResolver resolver;

	public void apply(IInstalledShortcutsContainer shortcutsContainer,
					  @Nullable ProductKey productKey, @Nullable ComponentKey componentKey)
	{
		// At least one key is required; both may be given, and both are passed on unchanged to the
		// resolver and the shortcut service.
		Preconditions.checkArgument(productKey != null || componentKey != null,
			"shortcuts must be related to product or component");

		if (!shortcutsContainer.hasShortcuts())
		{
			return; // nothing to delete
		}

		final Set<ShortcutInfo> shortcutsToRemove;
		synchronized (centralInventory)
		{
			shortcutsToRemove = findNonExistingShortcuts(shortcutsContainer, productKey, componentKey);
		}

		// The set is compared by value, so the ShortcutInfo objects built here match those built
		// in the first walk.
		shortcutsContainer.forEachShortcut((knownFolderName, relativePath) ->
		{
			// Shortcuts still present in the current inventory version are kept
			if (shortcutsToRemove.contains(new ShortcutInfo(knownFolderName, relativePath)))
			{
				shortcutService.delete(knownFolderName, relativePath, productKey, componentKey);
			}
		});
	}

	private Set<ShortcutInfo> findNonExistingShortcuts(IInstalledShortcutsContainer shortcutsContainer,
													   @Nullable ProductKey productKey,
													   @Nullable ComponentKey componentKey)
	{
		Set<ShortcutInfo> nonExisting = new HashSet<>();
		shortcutsContainer.forEachShortcut((knownFolderName, relativePath) ->
		{
			// The relative path is resolved with both keys and a null last argument. A null or
			// empty result throws IllegalStateException and aborts the whole apply.
			String resolvedPath = resolver.resolve(productKey, componentKey, relativePath, null);
			Preconditions.checkState(!Strings.isNullOrEmpty(resolvedPath), "resolved path must not be null");

			if (!isShortcutExistInCurrentVersion(knownFolderName, resolvedPath))
			{
				// Stored with the unresolved relative path, which is what the second walk builds
				// for lookup.
				nonExisting.add(new ShortcutInfo(knownFolderName, relativePath));
			}
		});
		return nonExisting;
	}

	private boolean isShortcutExistInCurrentVersion(String knownFolderName, String resolvedPath)
	{
		IInventoryVersion currentVersion = centralInventory.getCurrentVersion();
		// With no current version, every shortcut counts as missing and will be deleted.
		if (currentVersion == null)
		{
			return false;
		}
		return inventoryOperations.isShortcutExist(currentVersion, knownFolderName, resolvedPath);
	}

	/**
	 * Shortcut identity: a known folder name together with a relative path.
	 */
	private final class ShortcutInfo
	{
		private final String knownFolderName;
		private final String relativePath;

		ShortcutInfo(String knownFolderName, String relativePath)
		{
			this.knownFolderName = knownFolderName;
			this.relativePath = relativePath;
		}

		@Override
		public boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			// Comparing getClass means only exact ShortcutInfo instances can be equal.
			if (o == null || getClass() != o.getClass())
			{
				return false;
			}
			ShortcutInfo that = (ShortcutInfo) o;
			return Objects.equals(knownFolderName, that.knownFolderName)
				&& Objects.equals(relativePath, that.relativePath);
		}

		@Override
		public int hashCode()
		{
			// The hash uses the same two fields as equals, which the HashSet lookups depend on.
			return Objects.hash(knownFolderName, relativePath);
		}
	}
}
