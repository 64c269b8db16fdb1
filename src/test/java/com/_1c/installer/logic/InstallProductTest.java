/*
 * Runs one full installation of the demo product with the server and client components, through a
 * session opened on a freshly written distribution folder. It then checks the outcome three ways:
 * the listener events, the files under the products home, and the stored inventory together with
 * the host records, read back through newly created local managers. Tools is not requested, so its
 * folder must stay absent. All state lives in the per-test temporary folders set up by the base
 * class. runInSession restarts the injector after closing the session, so every later check reads
 * what was stored.
 */
package com._1c.installer.logic;

import com._1c.chassis.app.instance.operations.os.service.ServiceStatus;
import com._1c.chassis.os.desktop.LocalDesktopService;
import com._1c.chassis.os.path.IPathManagement;
import com._1c.chassis.os.path.LocalPathManagement;
import com._1c.installer.chassis.app.support.ChassisAppConfigHostAndPort;
import com._1c.installer.chassis.app.support.LocalChassisAppConfigHostAndPortManager;
import com._1c.installer.chassis.app.support.LocalChassisAppInstanceManager;
import com._1c.installer.chassis.app.support.LocalChassisAppServiceManager;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.logic.session.install.UserConfiguredDeploymentParameters;
import com._1c.installer.ring.support.LocalRingCommandRegistry;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IInventoryMeta;
import com._1c.packaging.model.shared.Architecture;

import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A product with a packed and an unpacked component is installed with everything its distribution declares.
 */
public class InstallProductTest extends InstallerTestSupport {

    @Test
    public void installsProductWithChosenComponents() throws Exception {
        Distro distro = demoDistro("distro", "1.0.0");
        // The host and port given for the server component reappear below, where the chassis app
        // config must read back as "example.local:8080".
        UserConfiguredDeploymentParameters deployment =
                new UserConfiguredDeploymentParameters(false, Map.of(SERVER, "example.local"), Map.of(SERVER, 8080));

        // Signature warnings are ignored because the server jar written by demoDistro is unsigned;
        // PrerequisitesTest shows such a request is refused otherwise.
        Events events = runInSession(distro.dir, InstallationActionRequest.builder()
                .install(new ProductInstallationParams(DEMO, Set.of(SERVER, CLIENT), null, deployment))
                .setIgnoreSignatureWarnings(true)
                .build());

        events.assertCompleted();
        assertTrue(events.started);
        // The last progress value must be 1.0 within 0.01; if no progress was reported, get(-1)
        // throws instead of failing the assertion.
        assertEquals(1.0, events.progress.get(events.progress.size() - 1), 0.01);
        // The status text uses the display name "Server" from the descriptor, not the component
        // id.
        assertTrue(events.statuses.contains("Copying files for the component Server."));
        // files of the product and of both components
        assertEquals("Demo readme", Files.readString(productDir(DEMO).resolve("readme.txt")));
        // bin/server exists only inside the packed jar under data/, so this also proves the
        // archive was unpacked into the component folder.
        assertEquals("server binary", Files.readString(componentDir(SERVER).resolve("bin/server")));
        // The executable bit comes from "executable: true" in the descriptor's files list.
        assertTrue(Files.isExecutable(componentDir(SERVER).resolve("bin/server")));
        assertEquals("jar", Files.readString(componentDir(CLIENT).resolve("lib/client.jar")));
        // Tools has a payload in the distribution but was not chosen, so no folder may be created
        // for it.
        assertFalse(Files.exists(componentDir(TOOLS)));
        // the inventory records the product, its components and their attributes
        IInventoryMeta inventory = storedInventory();
        // This is the products home set through the installer.products.home property in the base
        // class.
        assertEquals(productsHome, inventory.getProductsHome());
        IComponent server = inventory.componentsStream().filter(c -> c.getKey().equals(SERVER)).findAny().get();
        assertEquals(DEMO, server.getProductKey());
        // The check relies on the services being kept in descriptor order, where demo-server is
        // listed first.
        assertEquals("demo-server", server.getServices().get(0).getName());
        // Two components, server and client; the unrequested tools is not counted.
        assertEquals(2, inventory.productsStream().findAny().get().getComponents().size());
        // The installer component is recorded even though only the product was requested, because
        // the distribution declares it.
        assertTrue(inventory.getInstallerComponent(Architecture.ANYARCH).isPresent());
        // the host: shortcuts, URI schemes, ring module, chassis instance, deployment, services, PATH
        LocalDesktopService desktop = new LocalDesktopService();
        // Shortcut targets are resolved against the component folder: the target bin/server
        // becomes componentDir(SERVER)/bin/server.
        assertEquals(componentDir(SERVER).resolve("bin/server"), desktop.findShortcutTarget("Desktop", "Demo/Server").get());
        // The product shortcut path 'Demo/Readme #{product.version}' is stored with its parameter
        // resolved, giving "Demo/Readme 1.0.0".
        assertTrue(desktop.findShortcutTarget("Desktop", "Demo/Readme 1.0.0").isPresent());
        assertEquals(componentDir(SERVER).resolve("bin/server").toString(), desktop.findUriSchemeCommand("demo-server").get());
        assertTrue(new LocalRingCommandRegistry().isModuleRegistered("demo-admin", Architecture.ANYARCH, SERVER.getVersion()));
        var instance = new LocalChassisAppInstanceManager().get("server", "server", null).get();
        // The chassis app instance must point at the server component folder.
        assertEquals(componentDir(SERVER), instance.getLocation());
        ChassisAppConfigHostAndPort hostAndPort =
                new LocalChassisAppConfigHostAndPortManager().read(instance, "server.http").get();
        // hostAndPortPath server.http in the descriptor names the config entry read here, which
        // holds the deployment host and port.
        assertEquals("example.local:8080", hostAndPort.getHost() + ":" + hostAndPort.getPort());
        // demo-server is started after installation, while demo-backup, marked "stopped: true", is
        // left stopped.
        assertEquals(ServiceStatus.RUNNING, new LocalChassisAppServiceManager().getServiceStatus("demo-server"));
        assertEquals(ServiceStatus.STOPPED, new LocalChassisAppServiceManager().getServiceStatus("demo-backup"));
        // "paths: [bin]" adds the component's bin folder to the system PATH.
        assertTrue(new LocalPathManagement().getPaths(IPathManagement.PathType.SYSTEM)
                .contains(componentDir(SERVER).resolve("bin")));
    }
}
