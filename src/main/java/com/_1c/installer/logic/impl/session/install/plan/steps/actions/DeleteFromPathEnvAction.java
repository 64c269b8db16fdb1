/*
 * Removes a component's directories from the system PATH variable and can put them back. apply
 * reads the products home and the component's listed paths from the inventory version while
 * holding the central inventory lock. It then builds each directory under the component's install
 * dir and records those that removal reports as removed. rollback re-adds every recorded
 * directory.
 */
package com._1c.installer.logic.impl.session.install.plan.steps.actions;

import com._1c.chassis.os.path.IPathManagement;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IInstallerComponent;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteFromPathEnvAction
{
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	private final CentralInventory centralInventory;
	private final IPathManagement pathManagement;
	/**
	 * Shared between apply and rollback; grows with each apply call and is not cleared here.
	 */
	private final List<Path> deletedPaths = new ArrayList<>();

	@Inject
	public DeleteFromPathEnvAction(
		CentralInventory centralInventory,
		IPathManagement pathManagement
	)
	{
		this.centralInventory = centralInventory;
		this.pathManagement = pathManagement;
	}

	public void apply(IInventoryVersion version, ComponentKey componentKey)
	{
		// A null version fails with IllegalStateException before anything is read.
		Preconditions.checkState(version != null, "There is no editing inventory version");
		Path productsHome;
		List<Path> paths;
		// All inventory reads happen under the shared central inventory monitor; the PATH changes
		// below run after the lock is released.
		synchronized (centralInventory)
		{
			version.loadComponentAttributesUninterruptibly();
			productsHome = version.getMetadataUninterruptibly().getProductsHome();
			// Enterprise Installer is not listed among the components.
			// So we request its data directly.

			if ("1c-enterprise-installer".equals(componentKey.getId()))
			{
				Optional<IInstallerComponent> componentOpt =
					version.getMetadataUninterruptibly().getInstallerComponent(
						componentKey.getArchitecture()
					);
				Preconditions.checkState(componentOpt.isPresent(),
					"Component must exist in inventory, id: %s", componentKey);
				paths = componentOpt.get().getPaths();
			}
			else
			{
				// Other components are matched by full key equality; if none matches, an
				// IllegalStateException is thrown.
				Optional<IComponent> componentOpt =
					version.getMetadataUninterruptibly().componentsStream()
						.filter(c -> c.getKey().equals(componentKey))
						.findAny();

				Preconditions.checkState(componentOpt.isPresent(),
					"Component must exist in inventory, id: %s", componentKey);
				paths = componentOpt.get().getPaths();
			}
		}

		Path componentDir = InstalledFilesLayout.getComponentDir(productsHome, componentKey);
		for (Path path : paths)
		{
			// Each listed path is appended to the component directory as a string, so the entries
			// land under it.
			Path targetDir = Paths.get(componentDir.toString(), path.toString());
			// Only directories that removal reports as removed are recorded, so rollback re-adds
			// only those.
			if (pathManagement.remove(targetDir, IPathManagement.PathType.SYSTEM,
				s -> logger.info(s)))
			{
				deletedPaths.add(targetDir);
			}
		}
	}

	public void rollback()
	{
		for (Path deletedPath : deletedPaths)
		{
			// Failures are logged and skipped, so the remaining directories are still restored.
			try
			{
				pathManagement.add(deletedPath, IPathManagement.PathType.SYSTEM, s -> logger.info(s));
			}
			catch (Exception ex)
			{
				logger.debug(ex.getMessage(), ex);
				logger.info(IMessagesList.Messages.cannotAppendPathToPath(deletedPath.toString(),
					ex.getMessage()));
			}
		}
	}
}
