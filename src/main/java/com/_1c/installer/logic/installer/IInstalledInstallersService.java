/*
 * Exposes information about an installed installer as an Optional that may be empty.
 */
package com._1c.installer.logic.installer;

import java.util.Optional;

import javax.annotation.Nonnull;

public interface IInstalledInstallersService {
    
    @Nonnull
    Optional<InstalledInstallerInfo> getInstallerInfo();
    
}
