package com._1c.installer.logic.impl.session.install.plan.steps.actions;

import com._1c.chassis.os.path.IPathManagement;
import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IInstallerComponent;
import com._1c.packaging.inventory.IInventoryMeta;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.model.shared.ComponentKey;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the PATH folders the editing inventory version records for a component, or for the installer component, to
 * the system PATH. {@link DeleteFromPathEnvAction} undoes it with the version this action returns.
 */
public class AppendToPathEnvAction {

    private static final String INSTALLER_COMPONENT_ID = "1c-enterprise-installer";

    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final CentralInventory centralInventory;
    private final IPathManagement pathManagement;

    @Inject
    public AppendToPathEnvAction(CentralInventory centralInventory, IPathManagement pathManagement) {
        this.centralInventory = centralInventory;
        this.pathManagement = pathManagement;
    }

    /**
     * @return the editing version the folders were read from
     * @throws IllegalStateException when there is no editing version or it does not record the component
     */
    public IInventoryVersion apply(ComponentKey componentKey) {
        Preconditions.checkArgument(componentKey != null, "componentKey must not be null");
        IInventoryVersion version;
        Path productsHome;
        List<Path> paths;
        // The inventory is read under its lock; PATH is changed after the lock is released.
        synchronized (centralInventory) {
            version = centralInventory.getEditingVersion();
            Preconditions.checkState(version != null, "There is no editing inventory version");
            version.loadComponentAttributesUninterruptibly();
            IInventoryMeta meta = version.getMetadataUninterruptibly();
            productsHome = meta.getProductsHome();
            if (INSTALLER_COMPONENT_ID.equals(componentKey.getId())) {
                // The installer component is not listed among the components.
                paths = meta.getInstallerComponent(componentKey.getArchitecture())
                        .map(IInstallerComponent::getPaths)
                        .orElseThrow(() -> new IllegalStateException("Component must exist in inventory, id: "
                                + componentKey));
            } else {
                paths = meta.componentsStream().filter(c -> c.getKey().equals(componentKey)).findAny()
                        .map(IComponent::getPaths)
                        .orElseThrow(() -> new IllegalStateException("Component must exist in inventory, id: "
                                + componentKey));
            }
        }

        Path componentDir = InstalledFilesLayout.getComponentDir(productsHome, componentKey);
        for (Path path : paths) {
            pathManagement.add(componentDir.resolve(path), IPathManagement.PathType.SYSTEM, logger::info);
        }
        return version;
    }
}
