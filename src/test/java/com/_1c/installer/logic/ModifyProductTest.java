/*
 * Exercises the modification of an installed demo product. A first session installs the product,
 * and a second sends a ProductModificationParams that lists components to add and to remove. The
 * result is read back from the stored inventory and the products home. The singleton test shows
 * that adding tools 2.0.0 replaces tools 1.0.0, deleting its ordinary files but keeping a
 * modifiable file the user changed.
 */
package com._1c.installer.logic;

import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.logic.session.install.ProductModificationParams;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.model.shared.ComponentKey;

import java.nio.file.Files;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Components are added to and removed from an installed product; a singleton replaces its old version.
 */
public class ModifyProductTest extends InstallerTestSupport {

    /**
     * The tools key from the second distribution; TOOLS in the base class is 1.0.0.
     */
    private static final ComponentKey TOOLS_2 = component("tools", "2.0.0");

    @Test
    public void addsAndRemovesComponents() throws Exception {
        Distro distro = demoDistro("distro", "1.0.0");
        runInSession(distro.dir, InstallationActionRequest.builder()
                .install(new ProductInstallationParams(DEMO, Set.of(SERVER, CLIENT), null, null))
                .setIgnoreSignatureWarnings(true).build()).assertCompleted();

        // Adds tools and removes client in one request; server is neither added nor removed, so it
        // must stay.
        Events events = runInSession(distro.dir, InstallationActionRequest.builder()
                .modify(new ProductModificationParams(DEMO, Set.of(TOOLS), Set.of(CLIENT), null))
                .build());

        events.assertCompleted();
        // Modification reports progress too, ending at 1.0.
        assertEquals(1.0, events.progress.get(events.progress.size() - 1), 0.01);
        // The inventory now lists server and tools only.
        assertEquals(Set.of(SERVER, TOOLS), installedComponents());
        assertEquals("tool 1.0.0", Files.readString(componentDir(TOOLS).resolve("bin/tool")));
        assertFalse(Files.exists(componentDir(CLIENT)));
        assertTrue(Files.exists(componentDir(SERVER).resolve("bin/server")));
    }

    @Test
    public void singletonReplacesItsOldVersion() throws Exception {
        // The two distributions need different names because TemporaryFolder rejects a repeated
        // folder name within a test.
        runInSession(demoDistro("distro-1", "1.0.0").dir, InstallationActionRequest.builder()
                .install(new ProductInstallationParams(DEMO, Set.of(SERVER, TOOLS), null, null))
                .setIgnoreSignatureWarnings(true).build()).assertCompleted();
        // Changing the modifiable conf file lets the later assertion tell that it was kept rather
        // than rewritten.
        Files.writeString(componentDir(TOOLS).resolve("conf/tool.conf"), "tool=changed");

        // Only the new tools version is added and nothing is listed for removal, so the old
        // version must go because tools is declared "inclusion: singleton".
        Events events = runInSession(demoDistro("distro-2", "2.0.0").dir, InstallationActionRequest.builder()
                .modify(new ProductModificationParams(DEMO, Set.of(TOOLS_2), Set.of(), null))
                .build());

        events.assertCompleted();
        assertEquals(Set.of(SERVER, TOOLS_2), installedComponents());
        assertEquals("tool 2.0.0", Files.readString(componentDir(TOOLS_2).resolve("bin/tool")));
        // The 1.0.0 binary is deleted, but conf/tool.conf, marked modifiable, survives with the
        // user's change, so the old folder itself remains.
        assertFalse(Files.exists(componentDir(TOOLS).resolve("bin/tool")));
        assertEquals("tool=changed", Files.readString(componentDir(TOOLS).resolve("conf/tool.conf")));
    }

    /**
     * The equality checks show that componentsStream lists product components only; the installer
     * component is not among them.
     */
    private Set<ComponentKey> installedComponents() {
        return storedInventory().componentsStream().map(IComponent::getKey).collect(Collectors.toSet());
    }
}
