/*
 * A composite step that installs one product. The constructor builds a fresh Context from the
 * components selected in the installation parameters. prepare then starts the progress tracker for
 * the product key and shares that context with the child steps, and the base class runs them.
 * Context-aware children of this Context type, such as InstallRingModulesStep, read which
 * components are planned and record what they did on the same instance. The planned set is an
 * immutable copy and every other part of Context is a concurrent collection, which is what its
 * thread-safety rests on.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractCompositeStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.IStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.InstallationSuspensionRoutine;
import com._1c.installer.logic.impl.session.install.plan.steps.base.ProgressTracker;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.concurrent.ThreadSafe;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Installs one product: applies its planned steps in order and hands them a shared {@link Context}.
 */
class InstallProductStep extends AbstractCompositeStep {

    private final ProductKey productKey;
    private final String productName;
    private final ProgressTracker progressTracker;
    private final Context context;

    InstallProductStep(ProductInstallationParams productParams, String productName, List<IStep> steps,
                       ProgressTracker progressTracker, InstallationSuspensionRoutine installationSuspensionRoutine) {
        super(Messages.installProductStepDescription(productName), steps, progressTracker,
                installationSuspensionRoutine);
        this.productKey = productParams.getKey();
        this.productName = productName;
        this.progressTracker = progressTracker;
        // One Context is made for each product step, so the marks made while installing one
        // product are never seen by the steps of another.
        this.context = new Context(productParams.getSelectedComponents());
    }

    @Override
    protected void prepare(IInstallationListener listener) {
        // The tracker is started for this product with the listener first; sharing the context
        // here makes it available to the child steps that the base class runs.
        progressTracker.start(listener, productKey);
        shareContext(context);
    }

    @Override
    protected void describeApply() {
        setApplyStatusDescription(Messages.installProductStep(productName));
    }

    @Override
    protected void describeApplyResult() {
        setApplyStatusDescription(isInterrupted() ? Messages.installProductStepInterrupted(productName)
                : Messages.installProductStepCompleted(productName));
    }

    @Override
    protected void describeApplyFailure(Throwable e) {
        setApplyStatusDescription(Messages.installProductStepFailed(productName));
    }

    /**
     * What the steps of one product installation or modification share: the components planned to install, those
     * whose files were copied, the ids of singleton components an installation replaces, and the untouched files of
     * the replaced ones.
     */
    @ThreadSafe
    static final class Context {

        /**
         * An immutable copy taken at construction, so later changes to the caller's set are not
         * seen. Set.copyOf rejects a null set or null elements with a NullPointerException.
         */
        private final Set<ComponentKey> plannedToInstall;
        /**
         * Filled by markInstalled and read by isNewlyInstalled. A concurrent key set lets steps on
         * different threads add and read at the same time.
         */
        private final Set<ComponentKey> installed = ConcurrentHashMap.newKeySet();
        /**
         * Holds component ids, not ComponentKeys, so a mark applies to the id whatever its version
         * or architecture.
         */
        private final Set<String> plannedToRemove = ConcurrentHashMap.newKeySet();
        /**
         * Keyed by the replaced component's key. Adding files for the same key again replaces the
         * earlier set instead of merging with it.
         */
        private final Map<ComponentKey, Set<Path>> oldSingletonFiles = new ConcurrentHashMap<>();

        Context(Set<ComponentKey> plannedToInstall) {
            this.plannedToInstall = Set.copyOf(plannedToInstall);
        }

        boolean isPlannedToInstall(ComponentKey componentKey) {
            return plannedToInstall.contains(componentKey);
        }

        /**
         * True when this installation copied the component's files.
         */
        boolean isNewlyInstalled(ComponentKey componentKey) {
            return installed.contains(componentKey);
        }

        void markInstalled(ComponentKey componentKey) {
            installed.add(componentKey);
        }

        /**
         * True when an installed singleton of this id is replaced by the one being installed.
         */
        boolean hasPlannedToRemove(String componentId) {
            return plannedToRemove.contains(componentId);
        }

        void planToRemove(String componentId) {
            plannedToRemove.add(componentId);
        }

        void addOldSingletonFiles(ComponentKey oldComponentKey, Set<Path> files) {
            // Stores an immutable copy, so later changes to the caller's set do not alter what was
            // recorded.
            oldSingletonFiles.put(oldComponentKey, Set.copyOf(files));
        }

        Map<ComponentKey, Set<Path>> getOldSingletonFiles() {
            // Returns an immutable snapshot: entries added after the call are not in it, and
            // callers cannot change the shared map through it.
            return Map.copyOf(oldSingletonFiles);
        }
    }
}
