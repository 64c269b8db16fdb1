/*
 * Checks the installation session lifecycle of the manager: opening on a distribution, on a folder
 * without one and with no distribution at all, and closing normally or after a failure. A session
 * opened on null can still uninstall but fails to install. Several runs may share one session, but
 * a manager never opens a second session after closing. The last two tests block the single
 * InstallerLogic executor thread with a latch, so that an opening can be closed or cancelled
 * before it runs. They then release the thread and check that the session stays closed.
 */
package com._1c.installer.logic;

import com._1c.installer.logic.impl.InstallerLogicModule;
import com._1c.installer.logic.session.IInstallationSession;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.logic.session.install.ProductUninstallationParams;
import com.google.inject.Key;
import com.google.inject.name.Names;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Opening and closing a session.
 */
public class SessionTest extends InstallerTestSupport {

    @Test
    public void opensSessionOnDistribution() throws Exception {
        Distro distro = demoDistro("distro", "1.0.0");

        var session = openSession(distro.dir);

        // The manager must hand back the very instance returned by openSession, not a copy.
        assertSame(session, manager.currentSession());
        assertTrue(manager.currentSessionIfOpened().isPresent());
    }

    @Test
    public void folderWithoutDistributionFailsTheSession() throws Exception {
        Throwable failure = sessionFailure(temp.newFolder("empty").toPath());

        // sessionFailure returns the failure rather than throwing, so the test can check its
        // message and that no session was left open.
        assertTrue(failure.getMessage(), failure.getMessage().startsWith("Failed to open distro"));
        assertFalse(manager.currentSessionIfOpened().isPresent());
    }

    @Test
    public void sessionWithoutDistributionCanOnlyUninstall() throws Exception {
        // The server is installed in a separate session first, so the later session without a
        // distribution has something to uninstall.
        runInSession(demoDistro("distro", "1.0.0").dir, InstallationActionRequest.builder()
                .install(new ProductInstallationParams(DEMO, Set.of(SERVER), null, null))
                .setIgnoreSignatureWarnings(true).build()).assertCompleted();

        // null opens the session without any distribution.
        openSession(null);
        Events install = run(InstallationActionRequest.builder()
                .install(new ProductInstallationParams(DEMO, Set.of(CLIENT), null, null)).build());
        Events uninstall = run(InstallationActionRequest.builder()
                .uninstall(new ProductUninstallationParams(DEMO, Set.of(SERVER))).setTryStopServices(true).build());

        // The install request fails with the distro-not-found errors only; the uninstall in the
        // same session still completes.
        assertEquals(Messages.distroNotFound(), install.errors());
        uninstall.assertCompleted();
        assertFalse(Files.exists(componentDir(SERVER)));
    }

    @Test
    public void runsSeveralInstallationsInOneSession() throws Exception {
        openSession(demoDistro("distro", "1.0.0").dir);

        // Install and uninstall both run in the session opened above, without reopening it.
        run(InstallationActionRequest.builder().install(new ProductInstallationParams(DEMO, Set.of(CLIENT), null, null))
                .build()).assertCompleted();
        run(InstallationActionRequest.builder().uninstall(new ProductUninstallationParams(DEMO, Set.of(CLIENT)))
                .build()).assertCompleted();

        assertEquals(0, storedInventory().productsStream().count());
        // No products remain after the uninstall, yet the installer's own component stays recorded
        // in the inventory.
        assertTrue(storedInventory().getInstallerComponent(com._1c.packaging.model.shared.Architecture.ANYARCH)
                .isPresent());
    }

    @Test
    public void refusesToOpenWithoutAdministratorPrivileges() throws Exception {
        // With this stub property false, the session must be refused for lack of administrator
        // rights.
        System.setProperty("installer.stub.runAsAdministrator", "false");

        Throwable failure = sessionFailure(demoDistro("distro", "1.0.0").dir);

        assertTrue(failure.getMessage().contains("with administrator privileges"));
    }

    @Test
    public void closedSessionIsLeftAndCannotBeReopened() throws Exception {
        openSession(demoDistro("distro", "1.0.0").dir);

        // closeSession returns a future; waiting up to 30 s makes sure the close has finished
        // before the checks.
        manager.closeSession().get(30, TimeUnit.SECONDS);

        assertFalse(manager.currentSessionIfOpened().isPresent());
        try {
            // One manager allows only one session: reopening after a close must throw
            // IllegalStateException.
            manager.openSession(null, null);
            fail("a second session was opened");
        } catch (IllegalStateException expected) {
            // one session per manager
        }
    }

    @Test
    public void failedSessionIsClosed() throws Exception {
        Throwable failure = sessionFailure(temp.newFolder("empty").toPath());

        // The failed opening left no products home and no .bin files in the inventory directory,
        // so the failed session is closed without leaving files.
        manager.closeFailedSession(failure).get(30, TimeUnit.SECONDS);

        assertFalse(manager.currentSessionIfOpened().isPresent());
        assertFalse(Files.exists(productsHome));
        assertEquals(0, Files.list(inventoryDir).filter(f -> f.toString().endsWith(".bin")).count());
    }

    /**
     * Holds the one thread of the InstallerLogic executor until the returned latch is released.
     */
    private CountDownLatch holdExecutor() {
        CountDownLatch release = new CountDownLatch(1);
        // The submitted task blocks on the latch for at most 60 s, so the executor is freed even
        // if a test never counts down.
        injector.getInstance(Key.get(ExecutorService.class, Names.named(InstallerLogicModule.INSTALLER_LOGIC)))
                .submit(() -> release.await(60, TimeUnit.SECONDS));
        return release;
    }

    @Test
    public void sessionClosedWhileOpeningStaysClosed() throws Exception {
        Path distroDir = demoDistro("distro", "1.0.0").dir;
        CountDownLatch release = holdExecutor();
        CompletableFuture<IInstallationSession> opened = new CompletableFuture<>();

        // The opening is queued behind the blocked task, so closeSession is called before the
        // opening has started.
        startOpening(distroDir, opened);
        CompletableFuture<Void> closed = manager.closeSession();
        release.countDown();
        closed.get(30, TimeUnit.SECONDS);

        // The opening that ran after the close must complete exceptionally rather than deliver a
        // session.
        assertThrows(ExecutionException.class, () -> opened.get(30, TimeUnit.SECONDS));
        assertFalse(manager.currentSessionIfOpened().isPresent());
    }

    @Test
    public void openingCancelledBeforeItRanCanBeClosed() throws Exception {
        CountDownLatch release = holdExecutor();

        // cancel succeeds because the opening is still queued behind the held thread.
        assertTrue(startOpening(null, new CompletableFuture<>()).cancel());
        CompletableFuture<Void> closed = manager.closeSession();
        release.countDown();

        // Closing after such a cancel must still finish, here within 10 s.
        closed.get(10, TimeUnit.SECONDS);
        assertFalse(manager.currentSessionIfOpened().isPresent());
    }
}
