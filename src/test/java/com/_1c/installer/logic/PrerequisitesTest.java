/*
 * Each test prepares a distribution or host condition that one prerequisite check must reject,
 * runs it through runInSession, and inspects the precondition failure that Events captured. The
 * install helper adds the shared rule that a refused run never starts and leaves neither an
 * inventory version nor a products home. Several tests run the same distribution twice, first
 * refused and then with the matching override, such as a confirmed folder, ignored hardware checks
 * or services allowed to stop, to show that the override lets the installation complete. Expected
 * texts are built with Messages rather than written out.
 */
package com._1c.installer.logic;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.installer.chassis.app.support.ChassisAppServiceRequest;
import com._1c.installer.chassis.app.support.LocalChassisAppServiceManager;
import com._1c.installer.logic.session.install.IComponentServiceValidationFailure;
import com._1c.installer.logic.session.install.IHardwareValidationFailure;
import com._1c.installer.logic.session.install.IProductsHomeNotEmptyFailure;
import com._1c.installer.logic.session.install.ISignatureValidationFailure;
import com._1c.installer.logic.session.install.IUserActionsValidationFailure;
import com._1c.installer.logic.session.install.IUserParameters;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.installer.logic.session.install.LinuxUserParameters;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.logic.session.install.ProductModificationParams;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * An installation whose prerequisites fail is refused with their messages and changes nothing.
 */
public class PrerequisitesTest extends InstallerTestSupport {

    /**
     * For requests that must be refused before any change is made.
     */
    private Events install(Distro distro, InstallationActionRequest.Builder request) throws Exception {
        Events events = runInSession(distro.dir, request.build());
        assertFalse(events.started);
        assertNull(storedInventory());
        // setUpInstaller never creates productsHome, so its absence shows that nothing was
        // written.
        assertFalse(Files.exists(productsHome));
        return events;
    }

    /**
     * Signature warnings are ignored here so that the unsigned server jar does not add its own
     * refusal to the check under test.
     */
    private static InstallationActionRequest.Builder demo(ComponentKey... components) {
        return InstallationActionRequest.builder().setIgnoreSignatureWarnings(true)
                .install(new ProductInstallationParams(DEMO, Set.of(components), null, null));
    }

    @Test
    public void refusesProductsAndComponentsMissingFromDistribution() throws Exception {
        ProductKey absent = product("absent", "1.0.0");
        // The demo request names a component absent from the distribution, and a second install
        // entry asks for a product absent from it.
        Events events = install(demoDistro("distro", "1.0.0"), demo(SERVER, component("absent", "1.0.0"))
                .install(new ProductInstallationParams(absent, Set.of(), null, null)));

        // Both messages appear, the missing product first, so the checks gather every error
        // instead of stopping at the first.
        assertEquals(Messages.cannotFindProduct(absent) + "\n"
                + Messages.cannotFindComponent(component("absent", "1.0.0"), DEMO), events.errors());
    }

    @Test
    public void refusesWhenDiskIsTooSmall() throws Exception {
        Distro distro = demoDistro("distro", "1.0.0");
        Path descriptor = distro.dir.resolve("distro.yaml");
        // Inserts an ownSize far beyond any free space right after the product name line; the
        // replace relies on that line's exact indentation in demoDistro.
        Files.writeString(descriptor, Files.readString(descriptor)
                .replace("    name: Demo\n", "    name: Demo\n    ownSize: 1000000000000000000\n"));

        assertEquals(Messages.notEnoughDiskSpace(), install(distro, demo(SERVER)).errors());
    }

    @Test
    public void refusesInstallerTooOldForProduct() throws Exception {
        Distro distro = demoDistro("distro", "1.0.0");
        Path descriptor = distro.dir.resolve("distro.yaml");
        // The product demands installer 9.0.0 while the distribution ships 1.0.0; contains is used
        // because other messages may come with it.
        Files.writeString(descriptor, Files.readString(descriptor)
                .replace("    name: Demo\n", "    name: Demo\n    installerVersion: 9.0.0\n"));

        assertTrue(install(distro, demo(SERVER)).errors()
                .contains(Messages.incorrectDistroInstallerVersion("Demo", SemanticVersion.parse("9.0.0"))));
    }

    @Test
    public void refuses64BitProductOn32BitHost() throws Exception {
        // os.arch is process-wide, so its value is saved here and restored in finally, even when
        // the test fails.
        String hostArch = System.getProperty("os.arch");
        System.setProperty("os.arch", "x86");
        try {
            Distro distro = distro("distro", "id: d\nversion: 1.0.0\n" + installer("1.0.0")
                    + "products: [{id: demo64, version: 1.0.0, arch: x86_64, name: Demo 64}]\n")
                    .unpacked("components/1c-enterprise-installer-1.0.0-anyarch", "bin/installer", "installer");
            // Built by hand because product() always uses ANYARCH.
            ProductKey demo64 = new ProductKey("demo64", DEMO.getVersion(), Architecture.X86_64);

            Events events = install(distro, InstallationActionRequest.builder()
                    .install(new ProductInstallationParams(demo64, Set.of(), null, null)));

            assertTrue(events.errors().contains(Messages.cannotInstall64ProductOn32Host("Demo 64")));
        } finally {
            System.setProperty("os.arch", hostArch);
        }
    }

    @Test
    public void refusesProductsHomeThatIsNoFolder() throws Exception {
        // A regular file is used as the products home, and the error text must name its path.
        Path file = temp.newFile("home").toPath();

        Events events = install(demoDistro("distro", "1.0.0"), demo(SERVER).setProductsHome(file));

        assertTrue(events.errors(), events.errors().contains(file.toString()));
    }

    @Test
    public void refusesNonEmptyFoldersUnlessConfirmed() throws Exception {
        Distro distro = demoDistro("distro", "1.0.0");
        // A leftover file sits in the folder the server component would be installed into.
        Files.createDirectories(componentDir(SERVER));
        Files.writeString(componentDir(SERVER).resolve("stale"), "stale");

        // install() is not used, since the second run must succeed and the first leaves the folder
        // in place.
        Events refused = runInSession(distro.dir, demo(SERVER).build());
        // Confirming the folder for deletion lets the installer clear it and proceed.
        Events confirmed = runInSession(distro.dir, demo(SERVER).confirmDirectoryToDelete(componentDir(SERVER)).build());

        // The failure lists exactly the non-empty folder.
        assertEquals(Set.of(componentDir(SERVER)),
                ((IProductsHomeNotEmptyFailure) refused.preconditionFailure).getExistingPaths());
        confirmed.assertCompleted();
        assertFalse(Files.exists(componentDir(SERVER).resolve("stale")));
    }

    @Test
    public void hardwareShortfallCanBeIgnored() throws Exception {
        Distro distro = demoDistro("distro", "1.0.0");
        Path descriptor = distro.dir.resolve("distro.yaml");
        Files.writeString(descriptor, Files.readString(descriptor)
                .replace("    name: Demo\n", "    name: Demo\n    hardware: {memoryMB: 100000000, cores: 100000}\n"));

        Events refused = runInSession(distro.dir, demo(SERVER).build());
        Events ignored = runInSession(distro.dir, demo(SERVER).setIgnoreHardwareChecks(true).build());

        assertTrue(refused.preconditionFailure instanceof IHardwareValidationFailure);
        assertEquals(2, refused.preconditionFailure.getErrors().size());
        assertTrue(refused.errors().startsWith("Product \"Demo\" requires"));
        ignored.assertCompleted();
    }

    @Test
    public void refusesInvalidOsUser() throws Exception {
        // A user name containing a space must fail validation, and the failure names the product
        // whose user it is.
        LinuxUserParameters user = new LinuxUserParameters(IUserParameters.UserAction.CREATE, "Bad Name", null,
                "secret", "demo", Set.of());
        Events events = install(demoDistro("distro", "1.0.0"), InstallationActionRequest.builder()
                .setIgnoreSignatureWarnings(true).install(new ProductInstallationParams(DEMO, Set.of(SERVER), user, null)));

        assertEquals(DEMO, ((IUserActionsValidationFailure) events.preconditionFailure).getProductKey());
    }

    @Test
    public void runningServicesBlockUnlessTheyMayBeStopped() throws Exception {
        Distro distro = demoDistro("distro", "1.0.0");
        // A running service with the same name as the one the server component declares is created
        // on the host before installing.
        new LocalChassisAppServiceManager().create(ChassisAppServiceRequest.builder().setServiceName("demo-server")
                .setStopped(false).build());

        Events refused = runInSession(distro.dir, demo(SERVER).build());
        // Allowing services to be stopped lets the same request complete.
        Events stopping = runInSession(distro.dir, demo(SERVER).setTryStopServices(true).build());

        // The failure maps each component to the name of its running service.
        assertEquals(Map.of(SERVER, "demo-server"),
                ((IComponentServiceValidationFailure) refused.preconditionFailure).getComponentsWithRunningServices());
        stopping.assertCompleted();
    }

    @Test
    public void refusesUnsignedArchives() throws Exception {
        // The jar written by packed is not signed, so with warnings not ignored the request is
        // refused with exactly this one message.
        Events events = install(demoDistro("distro", "1.0.0"), demo(SERVER).setIgnoreSignatureWarnings(false));

        assertTrue(events.preconditionFailure instanceof ISignatureValidationFailure);
        assertEquals(Messages.signatureValidationFailed(), events.errors());
    }

    @Test
    public void refusesRemovingRequiredOrDependedOnComponent() throws Exception {
        Distro distro = demoDistro("distro", "1.0.0");
        runInSession(distro.dir, demo(SERVER, CLIENT).build()).assertCompleted();

        // demo-server runs after the first install, so allowing services to stop keeps the
        // running-service check from being the one that refuses.
        Events events = runInSession(distro.dir, InstallationActionRequest.builder().setTryStopServices(true)
                .modify(new ProductModificationParams(DEMO, Set.of(), Set.of(SERVER), null)).build());

        // Server is both required and depended on by client, so both messages appear, and the
        // dependant's display name is added as an indented list entry.
        assertEquals(Messages.cannotUninstallRequiredComponent("Server", "Demo") + "\n"
                + Messages.cannotUninstallDependantComponent("Server", "Demo") + "\n\n  - Client", events.errors());
        // The refusal left the server files and both inventory components untouched.
        assertTrue(Files.exists(componentDir(SERVER).resolve("bin/server")));
        assertEquals(2, storedInventory().componentsStream().count());
    }
}
