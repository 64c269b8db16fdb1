/*
 * Declares the queries an installer session runs against a package inventory. They find the
 * installed installer component, look up products and components by key, and return the products
 * home of the current or editing version. They also check whether a ring module, shortcut,
 * service, URI scheme or macOS application is already recorded in an inventory version.
 */
package com._1c.installer.logic.impl.session.gate.inventory;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IInstallerComponent;
import com._1c.packaging.inventory.IInventory;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.IProduct;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;
import java.util.Optional;

import javax.annotation.Nonnull;

public interface IInventoryOperations {

	/**
	 * Declares InterruptedException, unlike the variant below, which callers use when the lookup
	 * must not be cut short.
	 */
	@Nonnull
	Optional<IInstallerComponent> getInstalledInstaller(IInventoryVersion version) throws InterruptedException;

	@Nonnull
	Optional<IInstallerComponent> getInstalledInstallerUninterruptibly(IInventoryVersion version);

	/**
	 * Reports false, not an error, when the inventory has no current version.
	 */
	boolean componentExistsInCurrent(IInventory inventory, ComponentKey componentKey);

	/**
	 * Both products-home getters throw IllegalStateException when the inventory lacks the version
	 * they read.
	 */
	@Nonnull
	Path getEditingProductsHome(IInventory inventory);

	@Nonnull
	Path getCurrentProductsHome(IInventory inventory);

	@Nonnull
	Optional<IComponent> findComponent(IInventoryVersion inventoryVersion, ComponentKey componentKey);

	@Nonnull
	Optional<IProduct> findProduct(IInventoryVersion inventoryVersion, ProductKey productKey);

	/**
	 * Matches on truncated version, exact architecture and exact module name.
	 */
	boolean isRingModuleExist(IInventoryVersion inventoryVersion, String moduleName, Architecture arch,
			SemanticVersion version);

	boolean isShortcutExist(IInventoryVersion inventoryVersion, String knownFolderName, String resolvedPath);

	boolean isServiceExist(IInventoryVersion inventoryVersion, String serviceName);

	boolean isUriSchemeExist(IInventoryVersion inventoryVersion, String protocol);

	boolean isMacosApplicationExist(IInventoryVersion inventoryVersion, String value);
}
