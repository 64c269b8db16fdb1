package com._1c.installer.logic.impl.session;

import com._1c.installer.logic.impl.session.core.InstallerComponentVersionsAnalyzer;
import com._1c.installer.logic.impl.session.distro.DistroService;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.session.IInstallationSession;
import com._1c.installer.os.security.IOsSecurityService;

import java.nio.file.Path;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One installation session: the distribution it opened and the central inventory (opened when the session's
 * inventory gate is created).
 */
public class InstallationSession implements IInstallationSession {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstallationSession.class);

    private final IOsSecurityService osSecurityService;
    private final DistroService distroService;
    /**
     * Held so that the central inventory is opened together with the session.
     */
    private final CentralInventory centralInventory;
    private final InstallerComponentVersionsAnalyzer installerComponentVersionsAnalyzer;

    @Inject
    InstallationSession(IOsSecurityService osSecurityService, DistroService distroService,
                        CentralInventory centralInventory,
                        InstallerComponentVersionsAnalyzer installerComponentVersionsAnalyzer) {
        this.osSecurityService = osSecurityService;
        this.distroService = distroService;
        this.centralInventory = centralInventory;
        this.installerComponentVersionsAnalyzer = installerComponentVersionsAnalyzer;
    }

    /**
     * Opens the distribution and compares its installer component with the installed one.
     *
     * @param sourceDir the distribution folder; null for a session with no distribution (uninstall only)
     * @throws IllegalStateException when the process does not run with administrator privileges
     * @throws java.io.UncheckedIOException when the folder holds no distribution
     */
    public void initialize(@Nullable Path sourceDir) throws InterruptedException {
        if (!osSecurityService.isRunAsAdministrator()) {
            throw new IllegalStateException(IMessagesList.Messages.mustBeRunByAdmin());
        }
        distroService.open(sourceDir);
        installerComponentVersionsAnalyzer.initialize();
        LOGGER.debug("Session initialized with distro {}", sourceDir);
    }
}
