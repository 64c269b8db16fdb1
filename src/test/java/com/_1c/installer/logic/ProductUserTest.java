/*
 * Installs the demo product's client with Linux or Windows user parameters and then checks the OS
 * user directly through the local user services. Each test first sets the installer.os.type system
 * property to choose the OS path. It then runs one installation through installWithUser and
 * compares the user, its groups and its comment with what was requested. One test rebuilds the
 * injector so that the installer uses a user service whose createUser always throws. It then
 * checks that groups created for that user are gone after the failure.
 */
package com._1c.installer.logic;

import com._1c.chassis.os.user.linux.CreateUserParams;
import com._1c.chassis.os.user.linux.ILinuxUserService;
import com._1c.chassis.os.user.linux.LocalLinuxUserService;
import com._1c.chassis.os.user.windows.LocalWindowsUserService;
import com._1c.chassis.os.user.windows.UserGroup;
import com._1c.installer.logic.session.install.IUserParameters;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.installer.logic.session.install.LinuxUserParameters;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.logic.session.install.WindowsUserParameters;
import com.google.inject.util.Modules;
import example.InstallerHostModule;

import java.util.Set;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The product's OS user is created or updated on the OS.
 */
public class ProductUserTest extends InstallerTestSupport {

    /**
     * Runs a full session on a freshly built demo distribution and installs only the client, with
     * signature warnings ignored so that the unsigned demo package does not stop the run. It
     * returns the collected events without asserting on them, so each caller decides whether
     * success or failure is expected.
     */
    private Events installWithUser(IUserParameters user) throws Exception {
        return runInSession(demoDistro("distro", "1.0.0").dir, InstallationActionRequest.builder()
                .setIgnoreSignatureWarnings(true)
                .install(new ProductInstallationParams(DEMO, Set.of(CLIENT), user, null)).build());
    }

    @Test
    public void createsLinuxUserWithItsGroups() throws Exception {
        // The property is set before the session opens so that the run takes the Linux user path.
        System.setProperty("installer.os.type", "LINUX");

        // Asks for user demo with primary group demo and extra group demo-logs; neither group
        // exists beforehand, so both must be created by the installation.
        installWithUser(new LinuxUserParameters(IUserParameters.UserAction.CREATE, "demo", "Demo services", "secret",
                "demo", Set.of("demo-logs"))).assertCompleted();

        // A separate service instance reads the real OS state, so the assertions see what the
        // installation left behind.
        LocalLinuxUserService users = new LocalLinuxUserService();
        assertTrue(users.isUserExists("demo"));
        // The expected set holds both the primary group and the extra group, so both count as the
        // user's groups.
        assertEquals(Set.of("demo", "demo-logs"), users.getUserGroups("demo"));
        assertEquals("Demo services", users.getUserComment("demo"));
    }

    @Test
    public void groupsOfAUserThatCouldNotBeCreatedAreDeleted() throws Exception {
        System.setProperty("installer.os.type", "LINUX");
        // The groups can still be created through this instance, but every createUser call throws,
        // which imitates a failing useradd.
        LocalLinuxUserService users = new LocalLinuxUserService() {
            @Override
            public void createUser(CreateUserParams params) {
                throw new IllegalStateException("useradd failed");
            }
        };
        // Overriding only the ILinuxUserService binding keeps the rest of InstallerHostModule, so
        // the installer uses exactly this instance.
        restart(Modules.override(new InstallerHostModule())
                .with(binder -> binder.bind(ILinuxUserService.class).toInstance(users)));

        Events events = installWithUser(new LinuxUserParameters(IUserParameters.UserAction.CREATE, "demo", null,
                "secret", "demo", Set.of("demo-logs")));

        assertNotNull(events.failure);
        // Both the primary group and the extra group were created before the user, so both must be
        // removed when the user step fails.
        assertFalse(users.isGroupExists("demo"));
        assertFalse(users.isGroupExists("demo-logs"));
    }

    @Test
    public void updatesExistingLinuxUser() throws Exception {
        System.setProperty("installer.os.type", "LINUX");
        LocalLinuxUserService users = new LocalLinuxUserService();
        // Group staff and user demo are created up front with an old password and comment, so that
        // UPDATE finds an existing user to change.
        users.createGroup(com._1c.chassis.os.user.linux.CreateGroupParams.builder().setGroup("staff").build());
        users.createUser(com._1c.chassis.os.user.linux.CreateUserParams.builder().setUsername("demo")
                .setPrimaryGroup("staff").setPassword("old").setComment("old").build());

        // The primary group stays staff; only the comment and the extra group demo-logs are new.
        installWithUser(new LinuxUserParameters(IUserParameters.UserAction.UPDATE, "demo", "Demo services", "secret",
                "staff", Set.of("demo-logs"))).assertCompleted();

        // staff is kept and demo-logs is added to it rather than replacing it.
        assertEquals(Set.of("staff", "demo-logs"), users.getUserGroups("demo"));
        assertEquals("Demo services", users.getUserComment("demo"));
    }

    @Test
    public void createsWindowsUser() throws Exception {
        System.setProperty("installer.os.type", "WINDOWS");

        installWithUser(new WindowsUserParameters(IUserParameters.UserAction.CREATE, "demo", "Demo services",
                "secret")).assertCompleted();

        LocalWindowsUserService users = new LocalWindowsUserService();
        assertTrue(users.isUserExists("demo"));
        assertEquals("Demo services", users.getUserComment("demo"));
        // The assertion expects false, which its message reads as the user already being in the
        // performance log users group, that is, added by the installation.
        assertFalse("already a member", users.addUserToGroup("demo", UserGroup.PERFOMANCE_LOG_USERS));
    }
}
