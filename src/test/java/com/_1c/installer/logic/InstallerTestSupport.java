/*
 * Shared scaffolding for the installer logic tests. Before each test, system properties point the
 * installer at fresh temporary inventory, products-home and host-state folders; then a Guice
 * injector is built from a host module and InstallerLogicModule, and the installation manager is
 * taken from it. Tests write distribution folders with distro, demoDistro and the Distro builder,
 * and drive openSession, run and closeSession through runInSession, which ends with restart so
 * that later checks see only stored state. Events collects listener callbacks and releases waiters
 * through a latch counted down on completion, failure or cancellation. The properties are cleared
 * after each test.
 */
package com._1c.installer.logic;

import com._1c.chassis.gears.digest.FileDigester;
import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.installer.logic.impl.InstallerLogicModule;
import com._1c.installer.logic.session.IInstallationManager;
import com._1c.installer.logic.session.IInstallationSession;
import com._1c.installer.logic.session.ISessionCallback;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.IPreconditionFailure;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.packaging.inventory.IInventoryMeta;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.Inventory;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import example.InstallerHostModule;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertTrue;

/**
 * Base of the tests: every test gets its own inventory, products home and stand-in state folder, and an injector
 * joined as the example joins it; helpers build distributions and run sessions and installations to their end.
 */
public abstract class InstallerTestSupport {

    /**
     * These are all the properties a test may set. clearSettings removes every one, including
     * those this class never sets itself, so a test that sets them need not clean up.
     */
    private static final String[] SETTINGS = {"installer.inventory.dir", "installer.products.home",
            "installer.stub.state.dir", "installer.os.type", "installer.version", "installer.arch",
            "installer.stub.runAsAdministrator"};

    /**
     * JUnit creates and deletes this folder for each test, keeping each test's inventory and
     * products apart.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected Path inventoryDir;
    protected Path productsHome;
    protected Injector injector;
    protected IInstallationManager manager;

    @Before
    public void setUpInstaller() throws IOException {
        inventoryDir = temp.newFolder("inventory").toPath();
        // Only a path is computed here; the folder is not created, which lets PrerequisitesTest
        // check that a refused installation leaves it absent.
        productsHome = temp.getRoot().toPath().resolve("products");
        // These are set before restart, so the injector and manager built there are created with
        // the test folders already configured.
        System.setProperty("installer.inventory.dir", inventoryDir.toString());
        System.setProperty("installer.products.home", productsHome.toString());
        System.setProperty("installer.stub.state.dir", temp.newFolder("host").toString());
        restart();
    }

    @After
    public void clearSettings() {
        // System properties are process-wide, so leftover values would carry one test's folders
        // into the next.
        for (String setting : SETTINGS) {
            System.clearProperty(setting);
        }
    }

    /**
     * A new injector and manager, as a new run of the program would have.
     */
    protected void restart() {
        restart(new InstallerHostModule());
    }

    /**
     * A new injector and manager whose host services are bound by the given module.
     */
    protected void restart(Module hostModule) {
        // A new Guice injector creates new instances of its bindings, so in-memory state of the
        // previous manager is dropped and only what is on disk carries over.
        injector = Guice.createInjector(hostModule, new InstallerLogicModule());
        manager = injector.getInstance(IInstallationManager.class);
    }

    protected static ProductKey product(String id, String version) {
        // Every key built here uses ANYARCH; a test that needs another architecture must build its
        // key by hand.
        return new ProductKey(id, SemanticVersion.parse(version), Architecture.ANYARCH);
    }

    protected static ComponentKey component(String id, String version) {
        return new ComponentKey(id, SemanticVersion.parse(version), Architecture.ANYARCH);
    }

    protected Path componentDir(ComponentKey key) {
        // The path comes from InstalledFilesLayout rather than being built by hand, so tests
        // follow whatever layout that class defines.
        return InstalledFilesLayout.getComponentDir(productsHome, key);
    }

    protected Path productDir(ProductKey key) {
        return InstalledFilesLayout.getProductDir(productsHome, key);
    }

    /**
     * The metadata of the current inventory version as stored now, or null.
     */
    protected IInventoryMeta storedInventory() {
        // The inventory is opened again from its folder. The result is null when there is no
        // current version, which PrerequisitesTest expects after a refused installation.
        IInventoryVersion current = Inventory.open(inventoryDir).getCurrentVersion();
        return current == null ? null : current.getMetadataUninterruptibly();
    }

    /**
     * Opens a session and waits for its outcome; a failure is thrown as the cause of an ExecutionException.
     */
    protected IInstallationSession openSession(Path distroDir) throws Exception {
        CompletableFuture<IInstallationSession> result = new CompletableFuture<>();
        startOpening(distroDir, result);
        // The 30-second limit keeps a lost callback from hanging the test. A timeout throws
        // TimeoutException, and a session failure throws ExecutionException carrying the cause.
        return result.get(30, TimeUnit.SECONDS);
    }

    /**
     * Starts opening a session without waiting; the result gets the session or the failure.
     */
    protected IInstallationManager.ISessionFuture startOpening(Path distroDir,
            CompletableFuture<IInstallationSession> result) {
        // The callback completes the caller's future either way. The manager's own future is
        // returned so the caller can act while the opening is still pending.
        return manager.openSession(distroDir, new ISessionCallback() {
            @Override
            public void onSessionStarted(IInstallationSession session) {
                result.complete(session);
            }

            @Override
            public void onSessionFailure(Throwable cause) {
                result.completeExceptionally(cause);
            }
        });
    }

    /**
     * Expects the opening to fail and returns the cause unwrapped from the ExecutionException; if
     * the session opens, the test fails.
     */
    protected Throwable sessionFailure(Path distroDir) throws Exception {
        try {
            openSession(distroDir);
        } catch (ExecutionException e) {
            return e.getCause();
        }
        throw new AssertionError("the session opened");
    }

    /**
     * Runs the installation in the open session and waits for its end.
     */
    protected Events run(InstallationActionRequest request) throws InterruptedException {
        // A new Events object for each run, so its latch and fields start fresh.
        Events events = new Events();
        // An open session on the manager is needed. Callbacks may come from other threads, which
        // is why Events uses volatile fields and copy-on-write lists.
        manager.startInstallation(request, events);
        // Blocks until the latch is released, failing the test after 60 seconds.
        events.await();
        return events;
    }

    /**
     * Opens a session on the distribution, runs the request and closes the session.
     */
    protected Events runInSession(Path distroDir, InstallationActionRequest request) throws Exception {
        openSession(distroDir);
        Events events = run(request);
        // The events are returned even when the installation failed or was refused, leaving each
        // caller to choose what to assert.
        manager.closeSession().get(30, TimeUnit.SECONDS);
        // Restarting after each session makes every later session and check begin with a fresh
        // injector, as a new run of the program would.
        restart();
        return events;
    }

    protected static String sha1(Path file) throws IOException {
        // Returns the digest string that FileDigester computes for the file.
        return new FileDigester().digestFileUninterruptibly(file);
    }

    /**
     * A distribution folder: its descriptor and payloads.
     */
    protected Distro distro(String name, String descriptor) throws IOException {
        // newFolder fails if the name is already taken in this test, so each distribution within
        // one test needs its own name.
        Path dir = temp.newFolder(name).toPath();
        // The descriptor lives at the folder root as distro.yaml; the Distro methods add the
        // payloads beside it.
        Files.writeString(dir.resolve("distro.yaml"), descriptor);
        return new Distro(dir);
    }

    /**
     * The installer component of a distribution, of the given version, with one file, a shortcut, a URI scheme and
     * a PATH folder.
     */
    protected static String installer(String version) {
        // Uses YAML flow lists for one executable file, a desktop shortcut named with the version,
        // the "installer" URI scheme, a macOS bundle and bin on the PATH. The text starts at
        // column zero with an "installer:" key, so it must be appended at the root of a
        // descriptor.
        return "installer:\n"
                + "  id: 1c-enterprise-installer\n"
                + "  version: " + version + "\n"
                + "  arch: anyarch\n"
                + "  files: [{path: /bin/installer, executable: true}]\n"
                + "  shortcuts: [{knownFolder: Desktop, path: Installer " + version + ", target: bin/installer}]\n"
                + "  uriSchemes: [{protocol: installer, command: bin/installer}]\n"
                + "  macosApplications: [{path: Installer.app}]\n"
                + "  paths: [bin]\n";
    }

    /**
     * The distribution of the product "demo" 1.0.0: its own readme, a shortcut and a URI scheme; the required packed
     * component "server" (a chassis app with a started and a stopped service, a ring module, a PATH folder, a
     * shortcut, a URI scheme, a macOS bundle, a modifiable file); the unpacked "client" that depends on it; and the
     * singleton "tools" of the given version.
     */
    protected Distro demoDistro(String name, String toolsVersion) throws IOException {
        // Payload folders are named id-version-arch, so the tools files follow toolsVersion just
        // as the descriptor does; for example, "2.0.0" writes to components/tools-2.0.0-anyarch.
        String tools = "tools-" + toolsVersion + "-anyarch";
        // The readme shortcut path is quoted because in YAML an unquoted " #" starts a comment.
        // Server is the only packed payload and is written as a jar; every other payload is
        // written as loose files.
        return distro(name, "id: demo-distro\nversion: 1.0.0\n" + installer("1.0.0")
                + "products:\n"
                + "  - id: demo\n"
                + "    version: 1.0.0\n"
                + "    arch: anyarch\n"
                + "    name: Demo\n"
                + "    files: [{path: /readme.txt}]\n"
                + "    shortcuts: [{knownFolder: Desktop, path: 'Demo/Readme #{product.version}', target: readme.txt}]\n"
                + "    uriSchemes: [{protocol: demo, command: readme.txt}]\n"
                + "    components:\n"
                + "      - id: server\n"
                + "        version: 1.0.0\n"
                + "        name: Server\n"
                + "        package: packed\n"
                + "        required: true\n"
                + "        files: [{path: /bin/server, executable: true}, {path: /conf/server.conf, modifiable: true}]\n"
                + "        shortcuts: [{knownFolder: Desktop, path: Demo/Server, target: bin/server}]\n"
                + "        uriSchemes: [{protocol: demo-server, command: bin/server}]\n"
                + "        macosApplications: [{path: Server.app}]\n"
                + "        ringModules: [demo-admin]\n"
                + "        paths: [bin]\n"
                + "        chassisApp:\n"
                + "          hostAndPortPath: server.http\n"
                + "          services:\n"
                + "            - {name: demo-server, executable: bin/server, description: Demo server}\n"
                + "            - {name: demo-backup, executable: bin/server, stopped: true}\n"
                + "      - id: client\n"
                + "        version: 1.0.0\n"
                + "        name: Client\n"
                + "        dependencies: [server]\n"
                + "        files: [{path: /bin/client, executable: true}, {path: /lib/client.jar}]\n"
                + "      - id: tools\n"
                + "        version: " + toolsVersion + "\n"
                + "        name: Tools\n"
                + "        inclusion: singleton\n"
                + "        files: [{path: /bin/tool}, {path: /conf/tool.conf, modifiable: true}]\n")
                .unpacked("components/1c-enterprise-installer-1.0.0-anyarch", "bin/installer", "installer")
                .unpacked("products/demo-1.0.0-anyarch", "readme.txt", "Demo readme")
                .packed("components/server-1.0.0-anyarch", "bin/server", "server binary", "conf/server.conf", "port=1")
                .unpacked("components/client-1.0.0-anyarch", "bin/client", "client binary", "lib/client.jar", "jar")
                .unpacked("components/" + tools, "bin/tool", "tool " + toolsVersion, "conf/tool.conf", "tool=1");
    }

    /**
     * These keys match the ids and versions in demoDistro. TOOLS stays 1.0.0 whatever tools
     * version is passed, so tests using another version build their own key.
     */
    protected static final ProductKey DEMO = product("demo", "1.0.0");
    protected static final ComponentKey SERVER = component("server", "1.0.0");
    protected static final ComponentKey CLIENT = component("client", "1.0.0");
    protected static final ComponentKey TOOLS = component("tools", "1.0.0");

    /**
     * A distribution folder under construction.
     */
    protected static final class Distro {

        public final Path dir;

        Distro(Path dir) {
            this.dir = dir;
        }

        /**
         * Files of an unpacked payload ("components/id-version-arch" or "products/..."), as path, content pairs.
         */
        public Distro unpacked(String payload, String... pathsAndContents) throws IOException {
            // Arguments come in path and content pairs. An odd count leaves the last path without
            // content and throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < pathsAndContents.length; i += 2) {
                // Files go under data/ inside the payload folder, the same prefix the packed jar
                // uses for its entries.
                Path file = dir.resolve(payload).resolve("data").resolve(pathsAndContents[i]);
                Files.createDirectories(file.getParent());
                Files.writeString(file, pathsAndContents[i + 1]);
            }
            // Returns this so that payload calls can be chained after distro().
            return this;
        }

        /**
         * A packed component payload, "components/id-version-arch.jar", with path, content pairs under data/.
         */
        public Distro packed(String payload, String... pathsAndContents) throws IOException {
            // The jar sits where the payload folder would be, with .jar appended, for example
            // components/server-1.0.0-anyarch.jar.
            Path jar = dir.resolve(payload + ".jar");
            Files.createDirectories(jar.getParent());
            // Closing the streams through try-with-resources writes the jar's central directory;
            // without it the archive could not be read.
            try (OutputStream out = Files.newOutputStream(jar); JarOutputStream jarOut = new JarOutputStream(out)) {
                for (int i = 0; i < pathsAndContents.length; i += 2) {
                    jarOut.putNextEntry(new JarEntry("data/" + pathsAndContents[i]));
                    // UTF-8 bytes match what Files.writeString writes for unpacked payloads.
                    jarOut.write(pathsAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                    jarOut.closeEntry();
                }
            }
            return this;
        }
    }

    /**
     * Records what an installation listener hears.
     */
    protected static class Events implements IInstallationListener {

        /**
         * Callbacks may arrive on installer threads while the test thread reads after await, hence
         * the thread-safe lists and volatile fields.
         */
        public final List<String> statuses = new CopyOnWriteArrayList<>();
        public final List<Double> progress = new CopyOnWriteArrayList<>();
        public volatile boolean started;
        public volatile boolean completed;
        public volatile boolean cancelled;
        public volatile Throwable failure;
        public volatile IPreconditionFailure preconditionFailure;
        /**
         * With a count of one, the first end event, whichever it is, releases await.
         */
        private final CountDownLatch end = new CountDownLatch(1);

        @Override
        public void onInstallationStarted() {
            started = true;
        }

        @Override
        public void onProductInstallationStatusUpdated(ProductKey productKey, String status) {
            // Product installation, uninstallation and general statuses all go into one list in
            // arrival order.
            statuses.add(status);
        }

        @Override
        public void onProductUninstallationStatusUpdated(ProductKey productKey, String status) {
            statuses.add(status);
        }

        @Override
        public void onStatusUpdated(String status) {
            statuses.add(status);
        }

        @Override
        public void onProgressUpdated(ProductKey productKey, double value) {
            // Progress values of all products share one list; the tests read only the last value.
            progress.add(value);
        }

        @Override
        public void onInstallationCompleted() {
            completed = true;
            end.countDown();
        }

        @Override
        public void onInstallationFailed(Throwable cause, IPreconditionFailure failure) {
            // The cause is reported by assertCompleted, and the precondition failure is read by
            // errors() and by tests that check its type.
            this.failure = cause;
            this.preconditionFailure = failure;
            end.countDown();
        }

        @Override
        public void onInstallationCancelled() {
            cancelled = true;
            end.countDown();
        }

        public void await() throws InterruptedException {
            // Fails with a message instead of hanging if no end event arrives within 60 seconds.
            assertTrue("the installation did not end", end.await(60, TimeUnit.SECONDS));
        }

        public void assertCompleted() {
            if (!completed) {
                // Any failure is attached as the cause, so its stack trace appears in the test
                // report.
                throw new AssertionError("not completed: " + failure, failure);
            }
        }

        /**
         * The messages of the failed prerequisites.
         */
        public String errors() {
            if (preconditionFailure == null) {
                // A failure without precondition details means the installation broke for some
                // other reason; its cause is shown here.
                throw new AssertionError("no failed prerequisites: " + failure, failure);
            }
            // Messages are joined with newlines, matching how PrerequisitesTest builds its
            // expected multi-message strings.
            return String.join("\n", preconditionFailure.getErrors());
        }
    }
}
