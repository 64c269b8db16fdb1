/*
 * Answers inventory queries by reading the metadata of an inventory version and filtering its
 * products, components and installed installer component. Each lookup first asks the version to
 * load the snapshot or attribute data it filters on, then streams the metadata. The shortcut, URI
 * scheme and macOS application checks search in a fixed order: products, then components, then the
 * installer, stopping at the first hit. Each search hands a small visitor that records a match to
 * the container's forEach method. Shortcut paths are compared only after the injected resolver
 * resolves them in the context of the product, component or installer that owns them.
 */
package com._1c.installer.logic.impl.session.gate.inventory;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.installer.info.IInstallerInfoService;
import com._1c.installer.logic.session.IParametersResolver;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IInstalledMacosApplicationsContainer;
import com._1c.packaging.inventory.IInstalledMacosApplicationsVisitor;
import com._1c.packaging.inventory.IInstalledShortcutsContainer;
import com._1c.packaging.inventory.IInstalledShortcutsVisitor;
import com._1c.packaging.inventory.IInstalledUriSchemesContainer;
import com._1c.packaging.inventory.IInstalledUriSchemesVisitor;
import com._1c.packaging.inventory.IInstallerComponent;
import com._1c.packaging.inventory.IInventory;
import com._1c.packaging.inventory.IInventoryMeta;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.IMutableInventoryVersion;
import com._1c.packaging.inventory.IProduct;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Named;

public final class InventoryOperations implements IInventoryOperations {

	/**
	 * Only its language code is used, to request localized metadata in findComponent and
	 * findProduct.
	 */
	@Inject
	@Named("InstallerLocale")
	private Locale locale;

	/**
	 * Turns a shortcut's relative path into the full path that isShortcutExist compares, using a
	 * resolution context per owner.
	 */
	@Inject
	private IParametersResolver resolver;
	/**
	 * Supplies the running installer's architecture, which is preferred when picking the installed
	 * installer component.
	 */
	@Inject
	private IInstallerInfoService installerInfoService;

	@Override
	@Nonnull
	public Optional<IInstallerComponent> getInstalledInstaller(IInventoryVersion version) throws InterruptedException {
		Preconditions.checkArgument(version != null, "version must be not null");

		IInventoryMeta meta = version.getMetadata();

		// An installer recorded for the running architecture wins, and an ANYARCH one counts only
		// when none exists. For example, metadata holding both a same-arch and an ANYARCH
		// installer returns the same-arch one.
		Optional<IInstallerComponent> withSameArch = meta.getInstallerComponent(installerInfoService.getArch());
		if (withSameArch.isPresent()) {
			return withSameArch;
		}
		return meta.getInstallerComponent(Architecture.ANYARCH);
	}

	@Override
	@Nonnull
	public Optional<IInstallerComponent> getInstalledInstallerUninterruptibly(IInventoryVersion version) {
		Preconditions.checkArgument(version != null, "version must be not null");

		IInventoryMeta meta = version.getMetadataUninterruptibly();

		Optional<IInstallerComponent> withSameArch = meta.getInstallerComponent(installerInfoService.getArch());
		if (withSameArch.isPresent()) {
			return withSameArch;
		}
		return meta.getInstallerComponent(Architecture.ANYARCH);
	}

	@Override
	public boolean componentExistsInCurrent(IInventory inventory, ComponentKey componentKey) {
		// The null check short-circuits, so an inventory without a current version gives false and
		// metadata is never read.
		IInventoryVersion currentVersion = inventory.getCurrentVersion();
		return (currentVersion != null)
			&& currentVersion.getMetadataUninterruptibly().componentExists(componentKey);
	}

	@Override
	@Nonnull
	public Path getEditingProductsHome(IInventory inventory) {
		IMutableInventoryVersion editingVersion = inventory.getEditingVersion();
		// Throws IllegalStateException when no editing version exists, so callers must have one
		// open first.
		Preconditions.checkState(editingVersion != null, "There is no editing inventory version");

		// Reads the products home through the read-only view of the mutable metadata.
		return editingVersion.getMutableMetadata().view().getProductsHome();
	}

	@Override
	@Nonnull
	public Path getCurrentProductsHome(IInventory inventory) {
		IInventoryVersion currentVesion = inventory.getCurrentVersion();
		// Unlike componentExistsInCurrent, a missing current version is an error here.
		Preconditions.checkState(currentVesion != null, "There is no current inventory version");
		return currentVesion.getMetadataUninterruptibly().getProductsHome();
	}

	@Override
	@Nonnull
	public Optional<IComponent> findComponent(IInventoryVersion inventoryVersion, ComponentKey componentKey) {
		// Loads snapshots and attributes before reading metadata in the locale's language; findAny
		// returns one key match, or empty when none matches.
		inventoryVersion.loadComponentSnapshotsUninterruptibly();
		inventoryVersion.loadComponentAttributesUninterruptibly();
		return inventoryVersion.getMetadataUninterruptibly(locale.getLanguage()).componentsStream()
			.filter(c -> c.getKey().equals(componentKey))
			.findAny();
	}

	@Override
	@Nonnull
	public Optional<IProduct> findProduct(IInventoryVersion inventoryVersion, ProductKey productKey) {
		// Only product snapshots are loaded; matching is by key equality, giving empty when no
		// product has the key.
		inventoryVersion.loadProductSnapshotsUninterruptibly();
		return inventoryVersion.getMetadataUninterruptibly(locale.getLanguage()).productsStream()
			.filter(p -> p.getKey().equals(productKey))
			.findAny();
	}

	@Override
	public boolean isRingModuleExist(IInventoryVersion inventoryVersion, String moduleName, Architecture arch,
			SemanticVersion version) {
		// Both versions are truncated before comparing, so only the part truncate keeps must
		// agree. Architecture must be identical, and then any such component with a ring module of
		// that exact name counts.
		inventoryVersion.loadComponentAttributesUninterruptibly();
		return inventoryVersion.getMetadataUninterruptibly().componentsStream()
			.filter(c -> c.getVersion().truncate().equals(version.truncate()))
			.filter(c -> c.getArch() == arch)
			.anyMatch(c -> hasRingModule(c, moduleName));
	}

	@Override
	public boolean isShortcutExist(IInventoryVersion inventoryVersion, String knownFolderName, String resolvedPath) {
		// Product shortcuts are checked first and need only product snapshots.
		inventoryVersion.loadProductSnapshotsUninterruptibly();
		boolean found = inventoryVersion.getMetadataUninterruptibly().productsStream()
			.anyMatch(product -> findShortcut(product, knownFolderName, resolvedPath,
				resolver.productContext(product.getKey())));
		if (found) {
			return true;
		}

		// Component data is loaded only when no product matched; each component's shortcuts
		// resolve in its own product-and-component context.
		inventoryVersion.loadComponentSnapshotsUninterruptibly();
		inventoryVersion.loadComponentAttributesUninterruptibly();
		found = inventoryVersion.getMetadataUninterruptibly().componentsStream()
			.anyMatch(component -> findShortcut(component, knownFolderName, resolvedPath,
				resolver.componentContext(component.getProductKey(), component.getKey())));
		if (found) {
			return true;
		}

		// Last stage is the installed installer, if any; an absent installer gives false.
		found = getInstalledInstallerUninterruptibly(inventoryVersion)
			.map(installerComponent -> findShortcut(installerComponent, knownFolderName, resolvedPath,
				resolver.InstallerComponentContext(installerComponent.getKey())))
			.orElse(false);
		return found;
	}

	@Override
	public boolean isServiceExist(IInventoryVersion inventoryVersion, String serviceName) {
		// Services are searched on components only, matched by exact name; the installer and
		// products are not consulted.
		inventoryVersion.loadComponentAttributesUninterruptibly();
		boolean found = inventoryVersion.getMetadataUninterruptibly().componentsStream()
			.anyMatch(component -> hasService(component, serviceName));
		return found;
	}

	@Override
	public boolean isUriSchemeExist(IInventoryVersion inventoryVersion, String protocol) {
		// Uses the same products, components, installer order as isShortcutExist, but protocols
		// compare as raw strings with no resolution.
		inventoryVersion.loadProductSnapshotsUninterruptibly();
		boolean found = inventoryVersion.getMetadataUninterruptibly().productsStream()
			.anyMatch(product -> findScheme(product, protocol));
		if (found) {
			return true;
		}

		inventoryVersion.loadComponentSnapshotsUninterruptibly();
		inventoryVersion.loadComponentAttributesUninterruptibly();
		found = inventoryVersion.getMetadataUninterruptibly().componentsStream()
			.anyMatch(component -> findScheme(component, protocol));
		if (found) {
			return true;
		}

		found = getInstalledInstallerUninterruptibly(inventoryVersion)
			.map(installerComponent -> findScheme(installerComponent, protocol))
			.orElse(false);
		return found;
	}

	@Override
	public boolean isMacosApplicationExist(IInventoryVersion inventoryVersion, String path) {
		// Paths compare verbatim, through the same three-stage search order as isUriSchemeExist.
		inventoryVersion.loadProductSnapshotsUninterruptibly();
		boolean found = inventoryVersion.getMetadataUninterruptibly().productsStream()
			.anyMatch(product -> findMacosApp(product, path));
		if (found) {
			return true;
		}

		inventoryVersion.loadComponentSnapshotsUninterruptibly();
		inventoryVersion.loadComponentAttributesUninterruptibly();
		found = inventoryVersion.getMetadataUninterruptibly().componentsStream()
			.anyMatch(component -> findMacosApp(component, path));
		if (found) {
			return true;
		}

		found = getInstalledInstallerUninterruptibly(inventoryVersion)
			.map(installerComponent -> findMacosApp(installerComponent, path))
			.orElse(false);
		return found;
	}

	/**
	 * Exact, case-sensitive name match against any of the component's ring modules.
	 */
	private boolean hasRingModule(IComponent component, String moduleName) {
		return component.getRingModules().stream()
			.anyMatch(m -> m.getName().equals(moduleName));
	}

	/**
	 * Exact name match against any service the component declares.
	 */
	private boolean hasService(IComponent component, String serviceName) {
		return component.getServices().stream()
			.anyMatch(s -> s.getName().equals(serviceName));
	}

	/**
	 * Builds a visitor whose function resolves each relative path in the given owner context, lets
	 * the container call it for every shortcut, then reads its flag.
	 */
	private boolean findShortcut(IInstalledShortcutsContainer shortcutsContainer, String knownFolderName,
			String resolvedPath,
			IParametersResolver.IResolutionContext resolutionContext) {
		ShortcutFinder finder = new ShortcutFinder(knownFolderName, resolvedPath,
			relativeRegistryPath -> resolver.resolve(resolutionContext, relativeRegistryPath));
		shortcutsContainer.forEachShortcut(finder);
		return finder.isFound();
	}

	/**
	 * The container drives the visit; the finder only records whether the protocol appeared.
	 */
	private boolean findScheme(IInstalledUriSchemesContainer schemesContainer, String protocol) {
		SchemeFinder finder = new SchemeFinder(protocol);
		schemesContainer.forEachUriScheme(finder);
		return finder.isFound();
	}

	private boolean findMacosApp(IInstalledMacosApplicationsContainer macosAppsContainer, String path) {
		MacosAppsFinder finder = new MacosAppsFinder(path);
		macosAppsContainer.forEachMacosApplication(finder);
		return finder.isFound();
	}

	/**
	 * The found flag is set once and never cleared, so one finder serves exactly one search.
	 */
	private static final class ShortcutFinder implements IInstalledShortcutsVisitor {

		private final String knownFolderName;
		private final String resolvedPath;
		private final Function<String, String> resolutionStrategy;
		private boolean found;

		private ShortcutFinder(String knownFolderName, String resolvedPath,
				Function<String, String> resolutionStrategy) {
			this.knownFolderName = knownFolderName;
			this.resolvedPath = resolvedPath;
			this.resolutionStrategy = resolutionStrategy;
		}

		@Override
		public void visit(String knownFolderName, String relativePath) {
			// After a hit, later visits skip the comparison, so the resolver is not called again.
			if (found) {
				return;
			}
			// The folder name is compared first, so a path is resolved only for shortcuts in the
			// requested known folder; Objects.equals treats two nulls as equal.
			if (Objects.equals(this.knownFolderName, knownFolderName)
				&& Objects.equals(resolvedPath, resolutionStrategy.apply(relativePath))) {
				found = true;
			}
		}

		boolean isFound() {
			return found;
		}

	}

	/**
	 * Follows the same record-first-match pattern as ShortcutFinder, comparing protocols directly.
	 */
	private static final class SchemeFinder implements IInstalledUriSchemesVisitor {

		private final String protocol;
		private boolean found;

		private SchemeFinder(String protocol) {
			this.protocol = protocol;
		}

		@Override
		public void visit(String protocol) {
			if (found) {
				return;
			}
			if (Objects.equals(this.protocol, protocol)) {
				found = true;
			}
		}

		boolean isFound() {
			return found;
		}
	}

	/**
	 * Follows the same pattern for macOS application paths, compared with Objects.equals.
	 */
	private static final class MacosAppsFinder implements IInstalledMacosApplicationsVisitor {

		private final String path;
		private boolean found;

		private MacosAppsFinder(String path) {
			this.path = path;
		}

		@Override
		public void visit(String path) {
			if (found) {
				return;
			}
			if (Objects.equals(this.path, path)) {
				found = true;
			}
		}

		boolean isFound() {
			return found;
		}
	}
}
