package com._1c.installer.logic.impl.session.install.plan.steps.actions;

import com._1c.chassis.os.desktop.IMacosApplicationService;
import com._1c.installer.model.distro.macos.MacosApplicationInfo;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the macOS application bundles of a product, a component or the installer with the system, and
 * unregisters them on rollback.
 */
public class RegisterMacosApplicationsAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(RegisterMacosApplicationsAction.class);

    @Inject
    private IMacosApplicationService macosApplicationService;

    /**
     * Registers {@code dir.resolve(app.getPath())} for each application. Each one is added to {@code registered}
     * right after it is registered, so that after a failure the list holds exactly the ones to undo. Nothing is done
     * while the thread is interrupted.
     *
     * @param dir the folder of the product or component the bundles belong to
     */
    public void apply(List<MacosApplicationInfo> apps, @Nullable ProductKey productKey,
                      @Nullable ComponentKey componentKey, Path dir, List<MacosApplicationInfo> registered) {
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        for (MacosApplicationInfo app : apps) {
            Path bundle = dir.resolve(app.getPath());
            macosApplicationService.register(bundle);
            registered.add(app);
            LOGGER.info("macOS application bundle {} of {} {} has been registered", bundle, productKey, componentKey);
        }
    }

    public void rollback(List<MacosApplicationInfo> registered, @Nullable ProductKey productKey,
                         @Nullable ComponentKey componentKey, Path dir) {
        for (MacosApplicationInfo app : registered) {
            Path bundle = dir.resolve(app.getPath());
            macosApplicationService.unregister(bundle);
            LOGGER.info("macOS application bundle {} of {} {} has been unregistered", bundle, productKey,
                    componentKey);
        }
    }
}
