/*
 * Drives a running installation from outside: suspending and resuming it, cancelling it while it
 * is suspended, and letting it fail midway. A 3 MB file is added to the server component so that
 * copying takes several chunks and can be stopped partway. suspendingOnCopy asks the manager to
 * suspend as soon as the copy status appears. startSuspendedCopy starts the run asynchronously and
 * waits until the partial file exists. After a cancel or a failure, the tests check that every
 * side effect is gone: inventory, files, PATH entries, shortcuts, users, services, chassis
 * instances, ring modules and URI schemes.
 */
package com._1c.installer.logic;

import com._1c.chassis.app.instance.operations.os.service.ServiceStatus;
import com._1c.chassis.os.desktop.LocalDesktopService;
import com._1c.chassis.os.path.IPathManagement;
import com._1c.chassis.os.path.LocalPathManagement;
import com._1c.chassis.os.user.linux.LocalLinuxUserService;
import com._1c.installer.chassis.app.support.LocalChassisAppInstanceManager;
import com._1c.installer.chassis.app.support.LocalChassisAppServiceManager;
import com._1c.installer.logic.session.install.IUserParameters;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.installer.logic.session.install.LinuxUserParameters;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.logic.session.install.UserConfiguredDeploymentParameters;
import com._1c.installer.ring.support.LocalRingCommandRegistry;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.Test;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A running installation is suspended and resumed, cancelled, or rolled back after a failing step.
 */
public class RunControlTest extends InstallerTestSupport {

    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes, large enough that copying needs more than one chunk.
     */
    private static final int BIG_FILE_SIZE = 3 * 1024 * 1024;

    private Path bigFile() {
        // The server component directory is where the copied big file lands, so its size shows how
        // far the copying has got.
        return componentDir(SERVER).resolve("data/big.bin");
    }

    /**
     * The demo distribution whose server also carries a file of 3 MB, so that its copying can be caught midway.
     */
    private Distro bigDistro() throws Exception {
        Distro distro = demoDistro("distro", "1.0.0");
        // The descriptor is edited as text: the /data/big.bin entry is appended right after the
        // server.conf entry, so the packaged file is also declared in the descriptor.
        Path descriptor = distro.dir.resolve("distro.yaml");
        Files.writeString(descriptor, Files.readString(descriptor).replace("{path: /conf/server.conf, modifiable: true}",
                "{path: /conf/server.conf, modifiable: true}, {path: /data/big.bin}"));
        // the big file comes first: the copying checks for a suspension after every chunk
        return distro.packed("components/server-1.0.0-anyarch", "data/big.bin", "x".repeat(BIG_FILE_SIZE),
                "bin/server", "server binary", "conf/server.conf", "port=1");
    }

    /**
     * Starts installing the demo server and waits until its copying has been suspended after its first chunk.
     */
    private Events startSuspendedCopy(Events events) throws Exception {
        openSession(bigDistro().dir);
        // startInstallation returns without waiting; progress arrives through the given events,
        // which here suspend the run.
        manager.startInstallation(InstallationActionRequest.builder().setIgnoreSignatureWarnings(true)
                .install(new ProductInstallationParams(DEMO, Set.of(SERVER), null, null)).build(), events);
        // Polls at most 100 times at 50 ms, about 5 seconds, until the big file exists with some
        // bytes in it; after that the loop ends even if the file never appeared.
        for (int i = 0; i < 100 && !(Files.exists(bigFile()) && Files.size(bigFile()) > 0); i++) {
            Thread.sleep(50);
        }
        // The extra 300 ms gives the copying time to reach its suspension point, so callers
        // measure a file that no longer grows.
        Thread.sleep(300);
        return events;
    }

    private Events suspendingOnCopy() {
        return new Events() {
            @Override
            public void onProductInstallationStatusUpdated(ProductKey productKey, String status) {
                // The super call comes first so that the status is still recorded before the
                // suspension is requested.
                super.onProductInstallationStatusUpdated(productKey, status);
                // Matches by prefix, so any copy status, whatever file it names, triggers the
                // suspension.
                if (status.startsWith("Copying files")) {
                    manager.suspendInstallation();
                }
            }
        };
    }

    @Test
    public void suspendedCopyingWaitsForResume() throws Exception {
        Events events = startSuspendedCopy(suspendingOnCopy());
        // The size and the number of progress reports are taken before waiting, so that any change
        // during the 300 ms sleep would show up as a difference.
        long copied = Files.size(bigFile());
        int reported = events.progress.size();
        Thread.sleep(300);

        assertFalse(events.completed);
        // The file is still shorter than 3,145,728 bytes, so the copy stopped midway.
        assertTrue(copied < BIG_FILE_SIZE);
        assertEquals(copied, Files.size(bigFile()));
        assertEquals(reported, events.progress.size());

        manager.resumeInstallation();
        // await blocks until the resumed run finishes; only then can the file size and the final
        // progress be checked.
        events.await();
        events.assertCompleted();
        assertEquals(BIG_FILE_SIZE, Files.size(bigFile()));
        // The last progress value must reach 1.0, within 0.01, once the resumed copy completes.
        assertEquals(1.0, events.progress.get(events.progress.size() - 1), 0.01);
    }

    @Test
    public void cancelRollsBackWhatWasDone() throws Exception {
        Events events = startSuspendedCopy(suspendingOnCopy());
        // The canceller is a separate listener handed to cancelInstallation; both it and the run's
        // own events must report the cancellation.
        Events canceller = new Events();

        manager.cancelInstallation(canceller);
        events.await();
        canceller.await();

        assertTrue(events.cancelled);
        assertTrue(canceller.cancelled);
        // Cancelling must show up as an interrupted product step, never as a failed one.
        assertTrue(events.statuses.contains(Messages.installProductStepInterrupted("Demo (1.0.0)")));
        assertFalse(events.statuses.contains(Messages.installProductStepFailed("Demo (1.0.0)")));
        assertNull(storedInventory());
        try (Stream<Path> left = Files.walk(productsHome)) {
            // The walk may list only productsHome itself: the home directory stays but holds
            // nothing.
            assertEquals(List.of(productsHome), left.toList());
        }
        assertTrue(new LocalPathManagement().getPaths(IPathManagement.PathType.SYSTEM).isEmpty());
        assertFalse(new LocalDesktopService().findShortcutTarget("Desktop", "Installer 1.0.0").isPresent());
    }

    @Test
    public void failingStepRollsBackAppliedSteps() throws Exception {
        System.setProperty("installer.os.type", "LINUX");
        // An empty extra group set means only the primary group demo is created for the user.
        LinuxUserParameters user = new LinuxUserParameters(IUserParameters.UserAction.CREATE, "demo", null, "secret",
                "demo", Set.of());
        // a port for the client, which is no chassis app: its deployment settings step fails
        UserConfiguredDeploymentParameters deployment =
                new UserConfiguredDeploymentParameters(false, Map.of(), Map.of(CLIENT, 8080, SERVER, 8081));

        // The client port makes a later step throw, so the user, server files, service, chassis
        // instance and ring module already applied must all be undone.
        Events events = runInSession(demoDistro("distro", "1.0.0").dir, InstallationActionRequest.builder()
                .setIgnoreSignatureWarnings(true)
                .install(new ProductInstallationParams(DEMO, Set.of(SERVER, CLIENT), user, deployment)).build());

        // The message is passed as the assertion text, so an unexpected failure shows what
        // actually went wrong.
        assertTrue(events.failure.getMessage(), events.failure.getMessage().contains("must be ComponentChassisApp"));
        assertNull(storedInventory());
        assertNoFilesIn(productsHome);
        assertFalse(new LocalLinuxUserService().isUserExists("demo"));
        assertFalse(new LocalLinuxUserService().isGroupExists("demo"));
        assertEquals(ServiceStatus.ABSENT, new LocalChassisAppServiceManager().getServiceStatus("demo-server"));
        assertFalse(new LocalChassisAppInstanceManager().get("server", "server", null).isPresent());
        assertFalse(new LocalRingCommandRegistry().isModuleRegistered("demo-admin", Architecture.ANYARCH,
                SERVER.getVersion()));
        assertTrue(new LocalPathManagement().getPaths(IPathManagement.PathType.SYSTEM).isEmpty());
        assertFalse(new LocalDesktopService().findUriSchemeCommand("demo-server").isPresent());
    }

    /**
     * Joins the paths of all regular files into one string and expects it to be empty, so a
     * failing assertion lists every leftover file. A directory that does not exist passes, and
     * empty subdirectories are allowed.
     */
    private static void assertNoFilesIn(Path dir) throws Exception {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                assertEquals("", files.filter(Files::isRegularFile).map(Path::toString).reduce("", String::concat));
            }
        }
    }
}
