/*
 * Reports where and in which version the installer component itself is installed, using the
 * central inventory. getInstallerInfo reads the current inventory version's metadata and picks an
 * installer component through getInstalledInstaller. It then builds that component's directory
 * from the products home and the component key.
 */
package com._1c.installer.logic.impl.installer;

import com._1c.installer.info.IInstallerInfoService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralReadonlyInventory;
import com._1c.installer.logic.installer.IInstalledInstallersService;
import com._1c.installer.logic.installer.InstalledInstallerInfo;
import com._1c.packaging.inventory.IInstallerComponent;
import com._1c.packaging.inventory.IInventoryMeta;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.inventory.InventoryException;
import com._1c.packaging.model.shared.Architecture;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstalledInstallersService implements IInstalledInstallersService {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    @Inject
    private CentralReadonlyInventory centralReadonlyInventory;
    @Inject
    private IInstallerInfoService installerInfoService;

    @Nonnull
    @Override
    public Optional<InstalledInstallerInfo> getInstallerInfo() {
        // There are four outcomes. No current version gives empty, and an InventoryException is
        // logged and also gives empty. Any other exception is rethrown wrapped in
        // InventoryException, and a missing installer component gives empty as well.
        IInventoryMeta meta;
        try {
            IInventoryVersion v = centralReadonlyInventory.getCurrentVersion();
            if (v == null) {
                return Optional.empty();
            }
            meta = v.getMetadataUninterruptibly();
        } catch (InventoryException e) {
            logger.warn(IMessagesList.Messages.cannotReadInventory(), e);
            return Optional.empty();
        } catch (Exception e) {
            // Callers therefore see only InventoryException, whatever the underlying failure was.
            throw new InventoryException(IMessagesList.Messages.cannotReadInventory(), e);
        }
        // meta.getVersion() returns an IInventoryVersion, and getInstalledInstaller reads metadata
        // from it again.
        return getInstalledInstaller(meta.getVersion())
                .map(ic -> {
                    Path installerComponentPath = InstalledFilesLayout.getComponentDir(meta.getProductsHome(), ic.getKey());
                    return new InstalledInstallerInfo(installerComponentPath, ic.getVersion(), ic.getArch());
                });
    }

    /**
     * A component built for the running installer's own architecture wins over an ANYARCH one when
     * both exist; if neither exists the result is empty.
     */
    private Optional<IInstallerComponent> getInstalledInstaller(IInventoryVersion version) {
        Preconditions.checkArgument(version != null, "version must be not null");
        IInventoryMeta meta = version.getMetadataUninterruptibly();
        final Optional<IInstallerComponent> withSameArch = meta.getInstallerComponent(installerInfoService.getArch());
        if (withSameArch.isPresent()) return withSameArch;

        return meta.getInstallerComponent(Architecture.ANYARCH);
    }
}
