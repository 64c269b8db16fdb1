/*
 * Turns a shortcut's declared path and target into concrete values through the parameters
 * resolver, then hands them to the OS desktop service, which creates or deletes the link under a
 * known folder. Both public methods share one private resolve step that rejects an empty result,
 * so a parameter that resolves to nothing fails before the desktop service is called. Deletion
 * passes no deployment parameters to the resolver, while creation passes whatever it was given.
 */
package com._1c.installer.logic.impl.session.gate.host;

import com._1c.chassis.os.desktop.IOsDesktopService;
import com._1c.installer.logic.session.IParametersResolver;
import com._1c.installer.logic.session.install.UserConfiguredDeploymentParameters;
import com._1c.installer.model.distro.shortcut.ShortcutInfo;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.nio.file.Path;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates and deletes desktop shortcuts, resolving the #{...} parameters of their paths and targets.
 */
public class ShortcutService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ShortcutService.class);

    private final IOsDesktopService desktopService;
    private final IParametersResolver resolver;

    @Inject
    ShortcutService(IOsDesktopService desktopService, IParametersResolver resolver) {
        this.desktopService = desktopService;
        this.resolver = resolver;
    }

    /**
     * Creates the shortcut in its known folder; its target is resolved against the root.
     *
     * @param root the folder of the shortcut's owner
     */
    public void create(ShortcutInfo shortcut, @Nullable ProductKey productKey, @Nullable ComponentKey componentKey,
                       Path root, @Nullable UserConfiguredDeploymentParameters deploymentParameters) {
        Preconditions.checkArgument(shortcut != null, "shortcut must not be null");
        Preconditions.checkArgument(root != null, "root must not be null");
        String path = resolve(productKey, componentKey, shortcut.getPath(), deploymentParameters);
        // The target is resolved relative to root; if the resolved target is already absolute,
        // Path.resolve returns it unchanged and root is ignored.
        Path target = root.resolve(resolve(productKey, componentKey, shortcut.getTarget(), deploymentParameters));
        desktopService.createShortcut(shortcut.getKnownFolder(), path, target);
        LOGGER.debug("Shortcut created: {}/{} -> {}", shortcut.getKnownFolder(), path, target);
    }

    /**
     * Deletes the shortcut at the relative path, resolved, in the known folder.
     */
    public void delete(String knownFolder, String relativePath, @Nullable ProductKey productKey,
                       @Nullable ComponentKey componentKey) {
        Preconditions.checkArgument(knownFolder != null, "knownFolder must not be null");
        String path = resolve(productKey, componentKey, relativePath, null);
        // The desktop service returns false when no shortcut was there; that case is only logged,
        // not thrown, so a repeated delete does not fail.
        if (desktopService.deleteShortcut(knownFolder, path)) {
            LOGGER.debug("Shortcut deleted: {}/{}", knownFolder, path);
        } else {
            LOGGER.debug("Shortcut to delete does not exist: {}/{}", knownFolder, path);
        }
    }

    private String resolve(@Nullable ProductKey productKey, @Nullable ComponentKey componentKey, String value,
                           @Nullable UserConfiguredDeploymentParameters deploymentParameters) {
        String resolved = resolver.resolve(productKey, componentKey, value, deploymentParameters);
        // Guards both callers: a null or empty resolution throws IllegalStateException naming the
        // unresolved value.
        Preconditions.checkState(!Strings.isNullOrEmpty(resolved), "resolved path must not be empty: %s", value);
        return resolved;
    }
}
