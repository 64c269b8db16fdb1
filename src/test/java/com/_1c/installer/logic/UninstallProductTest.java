/*
 * Installs the demo server, client and tools before each test, then uninstalls from a fresh
 * session. A full uninstall removes the product's files, inventory entry, service, ring module,
 * PATH entry, shortcuts and URI schemes. The server configuration declared modifiable, once
 * changed by the user, is kept. A partial uninstall, run without a distribution, leaves the server
 * and the product-level files and URI scheme in place.
 */
package com._1c.installer.logic;

import com._1c.chassis.app.instance.operations.os.service.ServiceStatus;
import com._1c.chassis.os.desktop.LocalDesktopService;
import com._1c.chassis.os.path.IPathManagement;
import com._1c.chassis.os.path.LocalPathManagement;
import com._1c.installer.chassis.app.support.LocalChassisAppServiceManager;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.logic.session.install.ProductUninstallationParams;
import com._1c.installer.ring.support.LocalRingCommandRegistry;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.model.shared.Architecture;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * An installed product is uninstalled, wholly or some of its components.
 */
public class UninstallProductTest extends InstallerTestSupport {

    /**
     * Kept between the setup and the test so that the uninstalling session opens on the same
     * distribution directory.
     */
    private Distro distro;

    @Before
    public void installDemo() throws Exception {
        distro = demoDistro("distro", "1.0.0");
        // Every test starts from all three components installed and the run known to have
        // completed.
        runInSession(distro.dir, InstallationActionRequest.builder()
                .install(new ProductInstallationParams(DEMO, Set.of(SERVER, CLIENT, TOOLS), null, null))
                .setIgnoreSignatureWarnings(true).build()).assertCompleted();
    }

    @Test
    public void uninstallsWholeProductKeepingModifiedFiles() throws Exception {
        // Changes the modifiable server.conf so that it no longer matches what was installed.
        Files.writeString(componentDir(SERVER).resolve("conf/server.conf"), "port=2");

        Events events = runInSession(distro.dir, InstallationActionRequest.builder()
                .uninstall(new ProductUninstallationParams(DEMO, Set.of(SERVER, CLIENT, TOOLS)))
                .setTryStopServices(true).build());

        events.assertCompleted();
        assertEquals(0, storedInventory().productsStream().count());
        // The changed configuration survives the uninstall, while the server's bin directory is
        // removed.
        assertEquals("port=2", Files.readString(componentDir(SERVER).resolve("conf/server.conf")));
        assertFalse(Files.exists(componentDir(SERVER).resolve("bin")));
        assertFalse(Files.exists(componentDir(CLIENT)));
        // Even with server.conf kept, the product directory as a whole must be gone.
        assertFalse(Files.exists(productDir(DEMO)));
        assertEquals(ServiceStatus.ABSENT, new LocalChassisAppServiceManager().getServiceStatus("demo-server"));
        assertFalse(new LocalRingCommandRegistry().isModuleRegistered("demo-admin", Architecture.ANYARCH,
                SERVER.getVersion()));
        // Only the server bin directory must have left the system PATH; other entries do not
        // matter here.
        assertFalse(new LocalPathManagement().getPaths(IPathManagement.PathType.SYSTEM)
                .contains(componentDir(SERVER).resolve("bin")));
        LocalDesktopService desktop = new LocalDesktopService();
        assertFalse(desktop.findShortcutTarget("Desktop", "Demo/Server").isPresent());
        assertFalse(desktop.findShortcutTarget("Desktop", "Demo/Readme 1.0.0").isPresent());
        assertFalse(desktop.findUriSchemeCommand("demo").isPresent());
        assertFalse(desktop.findUriSchemeCommand("demo-server").isPresent());
    }

    @Test
    public void uninstallsSomeComponents() throws Exception {
        // A null distribution shows that uninstalling needs only the inventory and the installed
        // files.
        Events events = runInSession(null, InstallationActionRequest.builder()
                .uninstall(new ProductUninstallationParams(DEMO, Set.of(CLIENT, TOOLS))).build());

        events.assertCompleted();
        List<Object> left = storedInventory().componentsStream().map(IComponent::getKey).collect(Collectors.toList());
        // The server must be the only component left in the inventory.
        assertEquals(List.of(SERVER), left);
        assertFalse(Files.exists(componentDir(CLIENT)));
        assertFalse(Files.exists(componentDir(TOOLS)));
        assertTrue(Files.exists(componentDir(SERVER).resolve("bin/server")));
        // The product-level readme and the demo URI scheme stay because the product is still
        // installed through its server.
        assertTrue(Files.exists(productDir(DEMO).resolve("readme.txt")));
        assertTrue(new LocalDesktopService().findUriSchemeCommand("demo").isPresent());
    }
}
