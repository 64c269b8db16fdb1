package com._1c.installer.logic.impl.session.install.plan.steps.actions;

import com._1c.chassis.os.desktop.IOsDesktopService;
import com._1c.installer.logic.session.IParametersResolver;
import com._1c.installer.model.distro.urischeme.UriSchemeInfo;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers the URI schemes of a product, a component or the installer with the desktop, each handled by its
 * command resolved in the owner's folder. Rollback unregisters them, or gives back the command a registration replaced.
 */
public class RegisterUriSchemesAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(RegisterUriSchemesAction.class);

    @Inject
    private IOsDesktopService desktopService;
    @Inject
    private IParametersResolver resolver;
    private final Map<String, String> replacedCommands = new ConcurrentHashMap<>();

    /**
     * Each scheme is added to {@code registered} right after it is registered, so that after a failure the list holds
     * exactly the ones to undo. Nothing is done while the thread is interrupted.
     *
     * @param dir the folder of the product or component the schemes belong to
     */
    public void apply(List<UriSchemeInfo> schemes, @Nullable ProductKey productKey,
                      @Nullable ComponentKey componentKey, Path dir, List<UriSchemeInfo> registered) {
        if (Thread.currentThread().isInterrupted()) {
            return;
        }
        for (UriSchemeInfo scheme : schemes) {
            String resolved = resolver.resolve(productKey, componentKey, scheme.getCommand(), null);
            Preconditions.checkState(!Strings.isNullOrEmpty(resolved),
                    "Command of URI scheme %s must not be empty", scheme.getProtocol());
            String command = dir.resolve(resolved).toString();
            desktopService.findUriSchemeCommand(scheme.getProtocol())
                    .ifPresent(replaced -> replacedCommands.put(scheme.getProtocol(), replaced));
            desktopService.registerUriScheme(scheme.getProtocol(), command);
            registered.add(scheme);
            LOGGER.info("URI scheme {} has been registered with command {}", scheme.getProtocol(), command);
        }
    }

    public void rollback(List<UriSchemeInfo> registered) {
        for (UriSchemeInfo scheme : registered) {
            String replaced = replacedCommands.get(scheme.getProtocol());
            if (replaced != null) {
                desktopService.registerUriScheme(scheme.getProtocol(), replaced);
                LOGGER.info("URI scheme {} has been registered again with command {}", scheme.getProtocol(), replaced);
            } else {
                desktopService.unregisterUriScheme(scheme.getProtocol());
                LOGGER.info("URI scheme {} has been unregistered", scheme.getProtocol());
            }
        }
    }
}
