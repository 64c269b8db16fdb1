/*
 * Deletes the installed files of one component when that component is present in the previous
 * inventory version but absent from the current one. The whole apply runs in a block synchronized
 * on the central inventory. In that block it takes the products home from the current version's
 * metadata and finds the component in the previous version's metadata for the locale's language.
 * It then sends a status update naming the component to the listener. Unless the running JVM's
 * java.home lies inside this component's files and the component maps to a known Java component,
 * it calls DeleteFilesAction on the component directory. The weight field holds the step's
 * progress share: it is set from outside, lowered by what the action returns, and kept at zero or
 * above.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.installer.logic.impl.session.install.plan.steps.actions.DeleteFilesAction;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.ProgressTracker;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IInventoryMeta;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.InstalledFilesLayout;
import com._1c.packaging.inventory.JavaComponentInfo;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

class DeleteComponentFilesStep extends AbstractStep {

    private final CentralInventory centralInventory;
    private final ProductKey productKey;
    private final ComponentKey componentKey;
    private final Locale locale;
    private final DeleteFilesAction action;
    private final ProgressTracker progressTracker;
    private final String productName;
    private final String componentName;
    /**
     * Defaults to 0.0 until setWeight is called; after apply, getWeight reports what is left of
     * it.
     */
    private double weight;

    DeleteComponentFilesStep(CentralInventory centralInventory, Locale locale, DeleteFilesAction action,
            ProductKey productKey, ComponentKey componentKey, @Nullable ProgressTracker progressTracker,
            String productName, String componentName) {

        super(IMessagesList.Messages.deleteComponentFilesStepDescription(productName, componentName), false);
        this.centralInventory = centralInventory;
        this.locale = locale;
        this.action = action;
        this.productKey = productKey;
        this.componentKey = componentKey;
        this.progressTracker = progressTracker;
        this.productName = productName;
        this.componentName = componentName;
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(IMessagesList.Messages.deleteComponentFilesStep(productName, componentName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(IMessagesList.Messages.deleteComponentFilesStepCompleted(productName, componentName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(IMessagesList.Messages.deleteComponentFilesStepFailed(productName, componentName));
    }

    @Override
    public void doApply(final IInstallationListener listener) {
        synchronized (centralInventory) {
            IInventoryVersion currentVersion = centralInventory.getCurrentVersion();
            // Throws IllegalStateException with this message when the inventory has no current
            // version.
            Preconditions.checkState(currentVersion != null,
                    "There is no current inventory version - no files to delete");
            IInventoryMeta meta = currentVersion.getMetadataUninterruptibly();
            // The products home comes from the current version, although the component itself is
            // looked up in the previous version.
            Path productsHome = meta.getProductsHome();

            // Deletion happens only when the component was removed between versions. For example,
            // previous has it and current lacks it, so files are deleted; present in both, or
            // absent from previous, does nothing.
            IInventoryVersion oldInventoryVersion = centralInventory.getPreviousVersion();
            if (oldInventoryVersion != null
                    && oldInventoryVersion.getMetadataUninterruptibly().componentExists(componentKey)
                    && !currentVersion.getMetadataUninterruptibly().componentExists(componentKey)) {
                // discover component files and remove them
                String lang = locale.getLanguage();
                // Metadata is loaded for the locale's language, so the display name sent to the
                // listener is in that language.
                Optional<IComponent> oldComponentOpt = oldInventoryVersion.getMetadataUninterruptibly(lang)
                        .componentsStream()
                        .filter(oldComponent -> oldComponent.getKey().equals(componentKey))
                        .findAny();

                // Guava fills %s with componentKey. The check fails only if the localized metadata
                // lists no component with this key, even though the unlocalized metadata said it
                // exists.
                Preconditions.checkState(oldComponentOpt.isPresent(), "There is no component in old version, %s",
                        componentKey);

                IComponent component = oldComponentOpt.get();
                String componentDisplayName = component.getName(lang);

                listener.onProductUninstallationStatusUpdated(productKey,
                        IMessagesList.Messages.deletingComponentFiles(componentDisplayName));

                // Skips deletion when the Java runtime running this code was installed by this
                // component. Otherwise it would remove files the process is using.
                if (!isRunningOnComponent(oldInventoryVersion, componentKey)) {
                    // delete files
                    Path rootDir = InstalledFilesLayout.getComponentDir(productsHome, componentKey);
                    // The action gets the current weight and returns an amount to subtract. For
                    // example, weight 10 with a return of 4 leaves 6, and a return of 12 gives -2,
                    // which the next line raises to 0.
                    weight -= action.apply(oldInventoryVersion, component, rootDir, weight, progressTracker);
                    weight = Math.max(weight, 0);
                }
            }
        }
    }

    @Override
    public double getWeight() {
        return weight;
    }

    /**
     * The step's progress share, set before apply runs.
     */
    void setWeight(double weight) {
        this.weight = weight;
    }

    ComponentKey getComponentKey() {
        return componentKey;
    }

    /**
     * Check whether inventory contains component, which installs currently working JRE.
     */
    private boolean isRunningOnComponent(IInventoryVersion version, ComponentKey component) {
        // java.home is the installation directory of the running Java runtime.
        Path javaHomeDir = Paths.get(System.getProperty("java.home"));
        // A match needs three things: a component whose files contain java.home, that component
        // being the one passed in, and JavaComponentInfo recognizing its id.
        return getComponentByPath(version.getMetadataUninterruptibly(), javaHomeDir)
                .filter(c -> c.getKey().equals(component))
                .flatMap(c -> JavaComponentInfo.findByComponentId(c.getId()))
                .isPresent();
    }

    private Optional<IComponent> getComponentByPath(IInventoryMeta metadata, Path path) {
        return metadata
                .componentsStream()
                .filter(c -> {
                    Path componentDir =
                            InstalledFilesLayout.getComponentDir(metadata.getProductsHome(), c.getKey());
                    // AtomicBoolean because a lambda cannot assign a local variable. Every
                    // snapshot entry is visited, since the callback has no early exit.
                    AtomicBoolean found = new AtomicBoolean(false);
                    c.snapshotActionUninterruptibly((pathName, fileMetaInfo) -> {
                        // Path.startsWith compares whole name elements. With component dir
                        // /opt/p/c, entry jre and java.home /opt/p/c/jre/bin, the entry resolves
                        // to /opt/p/c/jre, which is a prefix, so it matches.
                        if (path.startsWith(componentDir.resolve(pathName))) {
                            found.set(true);
                        }
                    });
                    return found.get();
                })
                .findFirst();
    }
}
