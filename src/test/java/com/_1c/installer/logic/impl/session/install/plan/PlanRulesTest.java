/*
 * Checks how the planner orders components: a Java runtime is moved to the front when installing
 * and to the end when uninstalling, and the other components keep their given order.
 */
package com._1c.installer.logic.impl.session.install.plan;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;

import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The order in which components are planned: Java runtimes are installed first and uninstalled last.
 */
public class PlanRulesTest {

    private static ComponentKey key(String id) {
        // Every key has version 1.0 and architecture ANYARCH, so the keys differ only by id.
        return new ComponentKey(id, SemanticVersion.parse("1.0"), Architecture.ANYARCH);
    }

    @Test
    public void javaRuntimesGoFirstOnInstallationAndLastOnUninstallation() {
        // LinkedHashSet keeps the input order server, jre, client, which the expected lists build
        // on.
        LinkedHashSet<ComponentKey> components = new LinkedHashSet<>(List.of(key("server"), key("jre"), key("client")));

        // Installing moves jre in front; server and client keep their relative order.
        assertEquals(List.of(key("jre"), key("server"), key("client")), InstallationPlanner.sortComponents(components,
                InstallationPlanner.ComponentsSortType.PREPARE_TO_INSTALL));
        // Uninstalling moves jre to the end, after server and client.
        assertEquals(List.of(key("server"), key("client"), key("jre")), InstallationPlanner.sortComponents(components,
                InstallationPlanner.ComponentsSortType.PREPARE_TO_UNINSTALL));
    }
}
