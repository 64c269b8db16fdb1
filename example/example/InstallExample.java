/*
 * Installs or uninstalls one product of a distribution from the command line, with every component
 * the distribution lists for it. Guice builds the installer logic from the host bindings, and an
 * installation session is opened through a callback that completes a future, which main blocks on.
 * Only after the session has started does the code look up the product in the distribution data
 * and build the request. A second future, completed by the listener's terminal callback, carries
 * the outcome, and the session is then closed before the process exits with 0 on success and 1
 * otherwise.
 */
package example;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.InstallerLogicModule;
import com._1c.installer.logic.session.IInstallationManager;
import com._1c.installer.logic.session.IInstallationSession;
import com._1c.installer.logic.session.ISessionCallback;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.IPreconditionFailure;
import com._1c.installer.logic.session.install.InstallationActionRequest;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.logic.session.install.ProductUninstallationParams;
import com._1c.installer.model.distro.product.DistroComponentInfo;
import com._1c.installer.model.distro.product.DistroProductInfo;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

/**
 * Installs, or with the word "uninstall" uninstalls, a product of a distribution with all its components, printing
 * what the installation listener hears.
 * <p>
 * Usage: {@code InstallExample <distribution folder> <product id> [uninstall]}
 */
public final class InstallExample {

    private InstallExample() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: InstallExample <distribution folder> <product id> [uninstall]");
            // Exit code 2 marks wrong usage, apart from 1, which marks a failed session or
            // installation.
            System.exit(2);
        }
        Path distroDir = Paths.get(args[0]).toAbsolutePath();
        String productId = args[1];
        // Only the exact, case-sensitive word "uninstall" selects uninstallation; any other third
        // argument installs.
        boolean uninstall = args.length > 2 && "uninstall".equals(args[2]);

        // The host module supplies the services the logic module needs, so both must go into the
        // same injector.
        Injector injector = Guice.createInjector(new InstallerHostModule(), new InstallerLogicModule());
        IInstallationManager manager = injector.getInstance(IInstallationManager.class);

        // Turns the session callback into a blocking wait: a start completes the future, and a
        // failure completes it exceptionally.
        CompletableFuture<IInstallationSession> session = new CompletableFuture<>();
        manager.openSession(distroDir, new ISessionCallback() {
            @Override
            public void onSessionStarted(IInstallationSession started) {
                session.complete(started);
            }

            @Override
            public void onSessionFailure(Throwable cause) {
                session.completeExceptionally(cause);
            }
        });
        try {
            // A failure surfaces as an ExecutionException, so getCause below yields the throwable
            // passed to onSessionFailure.
            session.get();
        } catch (Exception e) {
            System.out.println("Session failed: " + e.getCause().getMessage());
            System.exit(1);
        }
        System.out.println("Session opened on " + distroDir);

        // IDistroDataService is bound as a singleton, so this is the same instance the session
        // works with. If several products share the id, the first in list order wins; if none
        // does, the exception leaves main.
        DistroProductInfo product = injector.getInstance(IDistroDataService.class).getDistroInfo().getProducts()
                .stream().filter(p -> p.getKey().getId().equals(productId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No product " + productId + " in " + distroDir));
        // Collected into a set, so a component key listed twice is requested once.
        Set<ComponentKey> components = product.getComponents().stream().map(DistroComponentInfo::getComponentKey)
                .collect(Collectors.toSet());
        InstallationActionRequest.Builder request = InstallationActionRequest.builder();
        if (uninstall) {
            request.uninstall(new ProductUninstallationParams(product.getKey(), components));
        } else {
            request.install(new ProductInstallationParams(product.getKey(), components, null, null));
        }

        CompletableFuture<Boolean> done = new CompletableFuture<>();
        manager.startInstallation(request.build(), new PrintingListener(done));
        // Blocks until the listener reports: true after completion, false after failure or
        // cancellation.
        boolean succeeded = done.get();
        // Waits for the session to close before exiting, because System.exit ends the process at
        // once.
        manager.closeSession().get();
        System.exit(succeeded ? 0 : 1);
    }

    /**
     * Prints every event and completes the future with the outcome.
     */
    private static final class PrintingListener implements IInstallationListener {

        /**
         * Completed by whichever terminal callback comes first; a CompletableFuture ignores any
         * later complete call.
         */
        private final CompletableFuture<Boolean> done;

        PrintingListener(CompletableFuture<Boolean> done) {
            this.done = done;
        }

        @Override
        public void onInstallationStarted() {
            System.out.println("Started");
        }

        @Override
        public void onProductInstallationStatusUpdated(ProductKey productKey, String status) {
            System.out.println(productKey + ": " + status);
        }

        @Override
        public void onProductUninstallationStatusUpdated(ProductKey productKey, String status) {
            System.out.println(productKey + ": " + status);
        }

        @Override
        public void onStatusUpdated(String status) {
            System.out.println("  " + status);
        }

        @Override
        public void onProgressUpdated(ProductKey productKey, double progress) {
            // Progress is scaled by 100 and printed with no decimals; for example 0.37 prints as
            // "37%". The "%%" gives a literal percent sign and "%n" a line break.
            System.out.printf("%s: %.0f%%%n", productKey, progress * 100);
        }

        @Override
        public void onInstallationCompleted() {
            System.out.println("Completed");
            done.complete(true);
        }

        @Override
        public void onInstallationFailed(Throwable cause, IPreconditionFailure failure) {
            System.out.println("Failed: " + cause.getMessage());
            // The precondition failure may be null, and then only the cause's message is printed.
            if (failure != null) {
                failure.getErrors().forEach(e -> System.out.println("  - " + e));
            }
            done.complete(false);
        }

        @Override
        public void onInstallationCancelled() {
            System.out.println("Cancelled");
            done.complete(false);
        }
    }
}
