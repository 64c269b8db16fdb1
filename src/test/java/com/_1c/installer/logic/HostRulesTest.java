/*
 * Runs whole installations through the test support's session helper and checks how the host
 * shapes the result. One test switches the OS type to macOS. It checks that a component is
 * registered as an application bundle instead of getting shortcuts or URI schemes, and that
 * uninstalling unregisters it. The other test checks that a products home given on the first
 * install is stored in the inventory, while a different home on a later modification is not used.
 */
package com._1c.installer.logic;

import com._1c.chassis.os.desktop.LocalDesktopService;
import com._1c.chassis.os.desktop.LocalMacosApplicationService;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.logic.session.install.ProductUninstallationParams;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the host the installation adapts to: which desktop integrations an OS gets, and where products go.
 */
public class HostRulesTest extends InstallerTestSupport {

    @Test
    public void macosGetsBundlesInsteadOfShortcutsAndUriSchemes() throws Exception {
        // Set before the first session runs, so the installation sees macOS as the host.
        System.setProperty("installer.os.type", "MAC_OS");
        Distro distro = demoDistro("distro", "1.0.0");
        Path bundle = componentDir(SERVER).resolve("Server.app");

        runInSession(distro.dir, InstallationActionRequest.builder().setIgnoreSignatureWarnings(true)
                .install(new ProductInstallationParams(DEMO, Set.of(SERVER), null, null)).build()).assertCompleted();

        assertTrue(new LocalMacosApplicationService().isRegistered(bundle));
        assertFalse(new LocalDesktopService().findShortcutTarget("Desktop", "Demo/Server").isPresent());
        assertFalse(new LocalDesktopService().findUriSchemeCommand("demo-server").isPresent());

        // Uninstalls the same component with service stopping allowed; the bundle registration is
        // then expected to be undone.
        runInSession(distro.dir, InstallationActionRequest.builder().setTryStopServices(true)
                .uninstall(new ProductUninstallationParams(DEMO, Set.of(SERVER))).build()).assertCompleted();

        assertFalse(new LocalMacosApplicationService().isRegistered(bundle));
    }

    @Test
    public void chosenProductsHomeAppliesOnlyToAnEmptyInventory() throws Exception {
        Distro distro = demoDistro("distro", "1.0.0");
        Path chosen = temp.getRoot().toPath().resolve("chosen");
        productsHome = chosen;

        runInSession(distro.dir, InstallationActionRequest.builder().setProductsHome(chosen)
                .install(new ProductInstallationParams(DEMO, Set.of(CLIENT), null, null)).build()).assertCompleted();
        // The second run passes another home and only adds TOOLS, so by then the inventory already
        // holds the chosen home.
        runInSession(distro.dir, InstallationActionRequest.builder()
                .setProductsHome(temp.getRoot().toPath().resolve("ignored"))
                .modify(new com._1c.installer.logic.session.install.ProductModificationParams(DEMO, Set.of(TOOLS),
                        Set.of(), null)).build()).assertCompleted();

        assertEquals(chosen, storedInventory().getProductsHome());
        assertTrue(Files.exists(componentDir(CLIENT).resolve("bin/client")));
        assertTrue(Files.exists(componentDir(TOOLS).resolve("bin/tool")));
        // The unused home is never created, so the modification wrote nothing there.
        assertFalse(Files.exists(temp.getRoot().toPath().resolve("ignored")));
    }
}
