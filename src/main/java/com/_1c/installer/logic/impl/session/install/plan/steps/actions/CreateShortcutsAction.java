/*
 * Creates shortcuts through the shortcut service and records each one in a caller-supplied list as
 * soon as it is made. A later rollback call can then delete exactly the shortcuts that were
 * created.
 */
package com._1c.installer.logic.impl.session.install.plan.steps.actions;

import com._1c.installer.logic.impl.session.gate.host.ShortcutService;
import com._1c.installer.logic.session.install.UserConfiguredDeploymentParameters;
import com._1c.installer.model.distro.shortcut.ShortcutInfo;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class CreateShortcutsAction
{
	@Inject
	private ShortcutService shortcutService;

	public void apply(List<ShortcutInfo> shortcuts,
					  @Nullable ProductKey productKey,
					  @Nullable ComponentKey componentKey,
					  Path root,
					  List<ShortcutInfo> createdShortcuts,
					  @Nullable UserConfiguredDeploymentParameters deploymentParameters)
	{
		// Interruption is checked once, before the loop; an interrupted thread creates nothing.
		if (Thread.currentThread().isInterrupted())
		{
			return;
		}

		for (ShortcutInfo s : shortcuts)
		{
			shortcutService.create(s, productKey, componentKey, root, deploymentParameters);
			// A shortcut is added only after create returns, so if create throws partway, the list
			// holds just the earlier shortcuts.
			createdShortcuts.add(s);
		}
	}

	public void rollback(List<ShortcutInfo> shortcuts, @Nullable ProductKey productKey,
						 @Nullable ComponentKey componentKey)
	{
		// Each shortcut is deleted by its known folder and path, under the same product and
		// component keys used at creation.
		shortcuts.forEach(s -> shortcutService.delete(s.getKnownFolder(), s.getPath(), productKey, componentKey));
	}
}
