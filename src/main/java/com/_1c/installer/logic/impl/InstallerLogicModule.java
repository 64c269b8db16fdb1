/*
 * Wires the installer logic as a private Guice module. It checks that the surrounding injector
 * supplies the platform and OS services it needs, binds the internal implementations, and exposes
 * only a few interfaces to the rest of the application. Classes that belong to one installation
 * session are bound in a custom session scope. The one SessionScope instance serves both as that
 * scope and as an injectable object, so InstallationManager can enter and leave the same scope the
 * session classes are bound in. Report handling runs through one ReportManager singleton behind
 * three interfaces, and failure classification runs through one FailureTypeResolver singleton.
 */
package com._1c.installer.logic.impl;

import com._1c.chassis.gears.env.IEnvironment;
import com._1c.chassis.os.desktop.IMacosApplicationService;
import com._1c.chassis.os.desktop.IOsDesktopService;
import com._1c.chassis.os.hw.IHardwareProfile;
import com._1c.chassis.os.path.IPathManagement;
import com._1c.chassis.os.user.linux.ILinuxUserService;
import com._1c.chassis.os.user.windows.IWindowsUserService;
import com._1c.installer.chassis.app.support.IChassisAppConfigHostAndPortManager;
import com._1c.installer.chassis.app.support.IChassisAppInstanceManager;
import com._1c.installer.chassis.app.support.IChassisAppServiceManager;
import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.info.IInstallerInfoService;
import com._1c.installer.logging.LoggingConfigurator;
import com._1c.installer.logic.distro.IDistroPathValidator;
import com._1c.installer.logic.failure.IFailureTypeResolver;
import com._1c.installer.logic.impl.distro.DistroPathValidator;
import com._1c.installer.logic.impl.failure.FailureTypeResolver;
import com._1c.installer.logic.impl.installer.InstalledInstallersService;
import com._1c.installer.logic.impl.reportmanager.ReportManager;
import com._1c.installer.logic.impl.reportmanager.ReportModelYamlPersister;
import com._1c.installer.logic.impl.session.InstallationManager;
import com._1c.installer.logic.impl.session.InstallationSession;
import com._1c.installer.logic.impl.session.SessionScope;
import com._1c.installer.logic.impl.session.SessionScoped;
import com._1c.installer.logic.impl.session.core.InstallerComponentVersionsAnalyzer;
import com._1c.installer.logic.impl.session.core.ParametersResolver;
import com._1c.installer.logic.impl.session.distro.DistroService;
import com._1c.installer.logic.impl.session.distro.DistroSignatureStatusValidator;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.gate.inventory.CentralReadonlyInventory;
import com._1c.installer.logic.impl.session.gate.inventory.CentralReadonlyInventoryProvider;
import com._1c.installer.logic.impl.session.gate.inventory.IInventoryOperations;
import com._1c.installer.logic.impl.session.gate.inventory.InventoryOperations;
import com._1c.installer.logic.impl.session.gate.inventory.InventoryState;
import com._1c.installer.logic.impl.session.gate.report.IReportingService;
import com._1c.installer.logic.impl.session.host.TargetHostService;
import com._1c.installer.logic.impl.session.host.UserService;
import com._1c.installer.logic.impl.session.install.plan.steps.StepsFactory;
import com._1c.installer.logic.impl.session.install.plan.steps.arc.JarExtractor;
import com._1c.installer.logic.installer.IInstalledInstallersService;
import com._1c.installer.logic.report.IReportProcessingService;
import com._1c.installer.logic.report.IReportRecordingService;
import com._1c.installer.logic.session.IInstallationManager;
import com._1c.installer.logic.session.IParametersResolver;
import com._1c.installer.os.security.IOsSecurityService;
import com._1c.installer.ring.support.IRingCommandRegistry;
import com._1c.installer.sign.IJarSignaturesValidator;
import com._1c.packaging.inventory.IInventoryDefaults;
import com._1c.packaging.inventory.InventoryDefaults;
import com.google.inject.Key;
import com.google.inject.PrivateModule;
import com.google.inject.Scopes;
import com.google.inject.name.Names;
import com.google.inject.util.Providers;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Guice-модуль для компонента InstallerLogic
 */
public final class InstallerLogicModule extends PrivateModule {

    /**
     * Ключ привязки для Locale
     */
    public static final String INSTALLER_LOCALE = "InstallerLocale";

    public static final String INSTALLER_LOGIC = "InstallerLogic";

    /**
     * Name of the notifier Executor; this module only requires that binding and binds nothing to
     * it.
     */
    public static final String INSTALLER_LOGIC_NOTIFIER = "InstallerLogicNotifier";

    /**
     * Each module instance has its own scope object, and lines below use this same object both as
     * the scope implementation and as the injectable SessionScope, which is what lets entering the
     * injected object affect the scoped bindings.
     */
    private SessionScope sessionScope = new SessionScope();

    @Override
    protected void configure() {
        // Each requireBinding makes injector creation fail if the surrounding injector lacks that
        // binding, instead of failing later at the first injection that needs it.
        requireBinding(IEnvironment.class);
        requireBinding(Key.get(Locale.class, Names.named(INSTALLER_LOCALE)));
        requireBinding(Key.get(ExecutorService.class, Names.named(INSTALLER_LOGIC)));
        requireBinding(Key.get(Executor.class, Names.named(INSTALLER_LOGIC_NOTIFIER)));
        requireBinding(IInstallerInfoService.class);
        requireBinding(IDistroDataService.class);
        requireBinding(IJarSignaturesValidator.class);
        requireBinding(IOsSecurityService.class);
        requireBinding(ILinuxUserService.class);
        requireBinding(IWindowsUserService.class);
        requireBinding(IRingCommandRegistry.class);
        requireBinding(IChassisAppInstanceManager.class);
        requireBinding(IChassisAppServiceManager.class);
        requireBinding(IChassisAppConfigHostAndPortManager.class);
        requireBinding(IPathManagement.class);
        requireBinding(IHardwareProfile.class);
        requireBinding(IOsDesktopService.class);
        requireBinding(IMacosApplicationService.class);

        bind(IInventoryDefaults.class).to(InventoryDefaults.class).in(Scopes.SINGLETON);
        bind(IInstallationManager.class).to(InstallationManager.class).in(Scopes.SINGLETON);
        // The instance is fetched once here, at configure time, and Providers.of hands out that
        // same object on every injection instead of letting Guice construct one.
        bind(LoggingConfigurator.class).toProvider(Providers.of(LoggingConfigurator.getInstance()));
        // Компонент для работы с отчетами.
        bind(ReportModelYamlPersister.class).in(Scopes.NO_SCOPE);
        // The singleton scope sits on the class binding, so the three interface bindings below,
        // which link to ReportManager without their own scope, all resolve to this one instance;
        // IReportingService stays internal because it is not exposed.
        bind(ReportManager.class).in(Scopes.SINGLETON);
        bind(IReportRecordingService.class).to(ReportManager.class);
        bind(IReportingService.class).to(ReportManager.class);
        bind(IReportProcessingService.class).to(ReportManager.class);
        // Same pattern as ReportManager: the interface links to the class, and the class binding
        // carries the singleton scope.
        bind(FailureTypeResolver.class).in(Scopes.SINGLETON);
        bind(IFailureTypeResolver.class).to(FailureTypeResolver.class);

        // Resolves through the ParametersResolver binding further down, which places that class in
        // the session scope.
        bind(IParametersResolver.class).to(ParametersResolver.class);

        // No scope is given, so Guice asks the provider on every injection of
        // CentralReadonlyInventory.
        bind(CentralReadonlyInventory.class).toProvider(CentralReadonlyInventoryProvider.class);
        bind(IInstalledInstallersService.class).to(InstalledInstallersService.class);

        bind(IDistroPathValidator.class).to(DistroPathValidator.class);

        bind(IInventoryOperations.class).to(InventoryOperations.class);

        // The annotation is tied to the scope instance here, and the next line makes the same
        // instance injectable; both must use one object for enter and leave to reach the scoped
        // bindings.
        bindScope(SessionScoped.class, sessionScope);
        bind(SessionScope.class).toInstance(sessionScope);
        // These classes are created through sessionScope, so how long each instance lives follows
        // what SessionScope does between enter and leave.
        bind(InstallationSession.class).in(SessionScoped.class);
        bind(TargetHostService.class).in(SessionScoped.class);
        bind(DistroService.class).in(SessionScoped.class);
        bind(UserService.class).in(SessionScoped.class);
        bind(CentralInventory.class).in(SessionScoped.class);
        bind(StepsFactory.class).in(SessionScoped.class);
        bind(InventoryState.class).in(SessionScoped.class);
        bind(InstallerComponentVersionsAnalyzer.class).in(SessionScoped.class);
        bind(JarExtractor.class).in(SessionScoped.class);
        bind(DistroSignatureStatusValidator.class).in(SessionScoped.class);
        bind(ParametersResolver.class).in(SessionScoped.class);

        // Only these seven interfaces are visible outside this private module; the session-scoped
        // classes and the other bindings stay internal.
        expose(IInstalledInstallersService.class);
        expose(IReportRecordingService.class);
        expose(IReportProcessingService.class);
        expose(IFailureTypeResolver.class);
        expose(IInstallationManager.class);
        expose(IParametersResolver.class);
        expose(IDistroPathValidator.class);
    }

}
