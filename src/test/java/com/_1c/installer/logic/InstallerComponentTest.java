/*
 * Checks the lifecycle of the installer's own component. Distributions that hold only that
 * component are installed in successive sessions, and after each one the test compares the
 * installed-installers service, the products home, the desktop shortcuts, the URI scheme and the
 * system PATH. An upgrade from 1.0.0 to 2.0.0 must remove the old folder and its host entries. A
 * 1.0.0 distribution run after 2.0.0 must leave 2.0.0 in place. The service taken from the
 * injector before the sessions is still queried after runInSession has restarted the injector, so
 * the assertions rely on it reading stored state.
 */
package com._1c.installer.logic;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.chassis.os.desktop.LocalDesktopService;
import com._1c.chassis.os.path.IPathManagement;
import com._1c.chassis.os.path.LocalPathManagement;
import com._1c.installer.logic.installer.IInstalledInstallersService;
import com._1c.installer.logic.installer.InstalledInstallerInfo;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The installer's own component is installed on a fresh inventory and replaced by a newer one, and
 * the installed installers service reports it.
 */
public class InstallerComponentTest extends InstallerTestSupport {

    /**
     * These keys match the payload folder names that installerDistro writes for each version.
     */
    private static final ComponentKey INSTALLER_1 = component("1c-enterprise-installer", "1.0.0");
    private static final ComponentKey INSTALLER_2 = component("1c-enterprise-installer", "2.0.0");

    /**
     * Builds a distribution with no products, holding only the installer component. Its single
     * file bin/installer contains the version string, so reading that file tells which version is
     * installed. The folder name includes the version because TemporaryFolder refuses to create
     * the same folder twice within one test.
     */
    private Distro installerDistro(String version) throws Exception {
        return distro("distro-" + version, "id: installer-only\nversion: " + version + "\n" + installer(version)
                + "products: []\n")
                .unpacked("components/1c-enterprise-installer-" + version + "-anyarch", "bin/installer", version);
    }

    @Test
    public void installsThenUpgradesInstallerComponent() throws Exception {
        IInstalledInstallersService installed = injector.getInstance(IInstalledInstallersService.class);
        // Each test has a fresh inventory, so no installer is known before the first run.
        assertFalse(installed.getInstallerInfo().isPresent());

        // An empty request is enough: the installer component is installed without being asked
        // for.
        runInSession(installerDistro("1.0.0").dir, InstallationActionRequest.builder().build()).assertCompleted();

        // The expected info is compared whole: the component folder, the parsed version and
        // ANYARCH.
        assertEquals(new InstalledInstallerInfo(componentDir(INSTALLER_1), SemanticVersion.parse("1.0.0"),
                Architecture.ANYARCH), installed.getInstallerInfo().get());
        assertEquals("1.0.0", Files.readString(componentDir(INSTALLER_1).resolve("bin/installer")));
        LocalDesktopService desktop = new LocalDesktopService();
        assertTrue(desktop.findShortcutTarget("Desktop", "Installer 1.0.0").isPresent());
        // The PATH holds exactly the installer's bin folder, since no product is installed.
        assertEquals(List.of(componentDir(INSTALLER_1).resolve("bin")), systemPath());

        runInSession(installerDistro("2.0.0").dir, InstallationActionRequest.builder().build()).assertCompleted();

        assertEquals(SemanticVersion.parse("2.0.0"), installed.getInstallerInfo().get().getInstalledInstallerVersion());
        // The upgrade removes the whole 1.0.0 folder.
        assertFalse(Files.exists(componentDir(INSTALLER_1)));
        assertEquals("2.0.0", Files.readString(componentDir(INSTALLER_2).resolve("bin/installer")));
        // Shortcut names embed the version, so the old shortcut must be gone and the new one
        // present.
        assertFalse(desktop.findShortcutTarget("Desktop", "Installer 1.0.0").isPresent());
        assertTrue(desktop.findShortcutTarget("Desktop", "Installer 2.0.0").isPresent());
        // The URI scheme now runs the 2.0.0 binary.
        assertEquals(componentDir(INSTALLER_2).resolve("bin/installer").toString(),
                desktop.findUriSchemeCommand("installer").get());
        // Only one PATH entry remains: the old bin folder is replaced, not kept beside the new
        // one.
        assertEquals(List.of(componentDir(INSTALLER_2).resolve("bin")), systemPath());
    }

    @Test
    public void olderInstallerInDistributionIsNotInstalled() throws Exception {
        // 2.0.0 is installed first; the later 1.0.0 run must still complete without changing
        // anything.
        runInSession(installerDistro("2.0.0").dir, InstallationActionRequest.builder().build()).assertCompleted();

        runInSession(installerDistro("1.0.0").dir, InstallationActionRequest.builder().build()).assertCompleted();

        // Neither a 1.0.0 folder is created nor is the recorded version lowered.
        assertFalse(Files.exists(componentDir(INSTALLER_1)));
        assertEquals(SemanticVersion.parse("2.0.0"), injector.getInstance(IInstalledInstallersService.class)
                .getInstallerInfo().get().getInstalledInstallerVersion());
    }

    /**
     * Reads the system PATH entries from the local path management.
     */
    private static List<Path> systemPath() {
        return new LocalPathManagement().getPaths(IPathManagement.PathType.SYSTEM);
    }
}
