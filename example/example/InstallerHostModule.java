/*
 * Binds the services the installer logic injects to the host's local implementations, most of them
 * as singletons, so one injector shares one instance of each. It also supplies, under the names
 * InstallerLogicModule defines, the locale and two single-thread executors whose threads are
 * daemons.
 */
package example;

import com._1c.chassis.gears.env.IEnvironment;
import com._1c.chassis.gears.env.LocalEnvironment;
import com._1c.chassis.os.desktop.IMacosApplicationService;
import com._1c.chassis.os.desktop.IOsDesktopService;
import com._1c.chassis.os.desktop.LocalDesktopService;
import com._1c.chassis.os.desktop.LocalMacosApplicationService;
import com._1c.chassis.os.hw.IHardwareProfile;
import com._1c.chassis.os.hw.LocalHardwareProfile;
import com._1c.chassis.os.path.IPathManagement;
import com._1c.chassis.os.path.LocalPathManagement;
import com._1c.chassis.os.user.linux.ILinuxUserService;
import com._1c.chassis.os.user.linux.LocalLinuxUserService;
import com._1c.chassis.os.user.windows.IWindowsUserService;
import com._1c.chassis.os.user.windows.LocalWindowsUserService;
import com._1c.installer.chassis.app.support.IChassisAppConfigHostAndPortManager;
import com._1c.installer.chassis.app.support.IChassisAppInstanceManager;
import com._1c.installer.chassis.app.support.IChassisAppServiceManager;
import com._1c.installer.chassis.app.support.LocalChassisAppConfigHostAndPortManager;
import com._1c.installer.chassis.app.support.LocalChassisAppInstanceManager;
import com._1c.installer.chassis.app.support.LocalChassisAppServiceManager;
import com._1c.installer.distro.service.DistroDataService;
import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.info.IInstallerInfoService;
import com._1c.installer.info.LocalInstallerInfoService;
import com._1c.installer.logic.impl.InstallerLogicModule;
import com._1c.installer.os.security.IOsSecurityService;
import com._1c.installer.os.security.LocalOsSecurityService;
import com._1c.installer.ring.support.IRingCommandRegistry;
import com._1c.installer.ring.support.LocalRingCommandRegistry;
import com._1c.installer.sign.IJarSignaturesValidator;
import com._1c.installer.sign.LocalJarSignaturesValidator;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.name.Names;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The caller's part of the installer logic: binds every service {@link InstallerLogicModule} requires to the
 * stand-ins of the host.
 */
public class InstallerHostModule extends AbstractModule {

    @Override
    protected void configure() {
        // One environment per injector, shared by everything that injects it.
        bind(IEnvironment.class).to(LocalEnvironment.class).in(Scopes.SINGLETON);
        // The name must equal the InstallerLogicModule constant, or Guice finds no binding for the
        // logic module's named Locale.
        bind(Locale.class).annotatedWith(Names.named(InstallerLogicModule.INSTALLER_LOCALE)).toInstance(Locale.ENGLISH);
        // A single thread runs logic tasks one at a time, in submission order. The executor is
        // never shut down here, which is why its thread is a daemon: it does not keep the JVM
        // alive.
        bind(ExecutorService.class).annotatedWith(Names.named(InstallerLogicModule.INSTALLER_LOGIC))
                .toInstance(Executors.newSingleThreadExecutor(daemon("installer-logic")));
        // A second, separate thread, so work submitted to it never waits behind long logic tasks
        // on the first.
        bind(Executor.class).annotatedWith(Names.named(InstallerLogicModule.INSTALLER_LOGIC_NOTIFIER))
                .toInstance(Executors.newSingleThreadExecutor(daemon("installer-logic-notifier")));
        bind(IInstallerInfoService.class).to(LocalInstallerInfoService.class).in(Scopes.SINGLETON);
        // As a singleton, the distribution opened during the session stays visible to any later
        // getInstance call on the same injector.
        bind(IDistroDataService.class).to(DistroDataService.class).in(Scopes.SINGLETON);
        bind(IJarSignaturesValidator.class).to(LocalJarSignaturesValidator.class).in(Scopes.SINGLETON);
        bind(IOsSecurityService.class).to(LocalOsSecurityService.class).in(Scopes.SINGLETON);
        bind(ILinuxUserService.class).to(LocalLinuxUserService.class).in(Scopes.SINGLETON);
        bind(IWindowsUserService.class).to(LocalWindowsUserService.class).in(Scopes.SINGLETON);
        bind(IRingCommandRegistry.class).to(LocalRingCommandRegistry.class).in(Scopes.SINGLETON);
        bind(IChassisAppInstanceManager.class).to(LocalChassisAppInstanceManager.class).in(Scopes.SINGLETON);
        bind(IChassisAppServiceManager.class).to(LocalChassisAppServiceManager.class).in(Scopes.SINGLETON);
        // unscoped: the manager remembers what it changed for rollbackUpdate, so each session gets its own
        bind(IChassisAppConfigHostAndPortManager.class).to(LocalChassisAppConfigHostAndPortManager.class);
        bind(IPathManagement.class).to(LocalPathManagement.class).in(Scopes.SINGLETON);
        bind(IHardwareProfile.class).to(LocalHardwareProfile.class).in(Scopes.SINGLETON);
        bind(IOsDesktopService.class).to(LocalDesktopService.class).in(Scopes.SINGLETON);
        bind(IMacosApplicationService.class).to(LocalMacosApplicationService.class).in(Scopes.SINGLETON);
    }

    /**
     * Builds a thread factory that gives every thread it makes the same name and daemon status.
     */
    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            // A daemon thread does not stop the JVM from exiting once the non-daemon threads, such
            // as main, have ended.
            thread.setDaemon(true);
            return thread;
        };
    }
}
