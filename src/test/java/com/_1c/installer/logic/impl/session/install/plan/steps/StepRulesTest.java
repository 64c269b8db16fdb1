/*
 * Tests the step machinery directly, without a session or injector. Steps built by step write to a
 * shared journal whenever they are applied or rolled back, so the tests compare that journal with
 * the expected call order. Each test wraps its steps in an InstallProductStep with a fresh
 * progress tracker and suspension routine. The listener ignores every event. A final test checks
 * how the prerequisites step chooses a size unit when the required size is bigger than the actual
 * one.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.chassis.gears.bytesize.ByteSize;
import com._1c.chassis.gears.bytesize.ByteSizeUnit;
import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.installer.logic.impl.session.install.plan.steps.base.AbstractStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.IStep;
import com._1c.installer.logic.impl.session.install.plan.steps.base.InstallationSuspensionRoutine;
import com._1c.installer.logic.impl.session.install.plan.steps.base.ProgressTracker;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.packaging.model.shared.Architecture;
import com._1c.packaging.model.shared.ProductKey;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The rules steps run by: a product's steps are applied in order and rolled back in reverse, the failed one included;
 * a cancellation stops them between steps; sizes in messages are shown in a unit where they differ.
 */
public class StepRulesTest {

    private static final ProductKey PRODUCT = new ProductKey("p", SemanticVersion.parse("1.0"), Architecture.ANYARCH);

    /**
     * Each test gets a new journal, since JUnit creates a new instance of the class for every
     * test.
     */
    private final List<String> journal = new ArrayList<>();
    /**
     * A listener that does nothing, so the steps can run without a session.
     */
    private final IInstallationListener listener = new IInstallationListener() {
        @Override
        public void onInstallationStarted() {
        }

        @Override
        public void onProductInstallationStatusUpdated(ProductKey productKey, String status) {
        }

        @Override
        public void onProductUninstallationStatusUpdated(ProductKey productKey, String status) {
        }
    };

    private IStep step(String name, boolean fails) {
        // doApply records the step before it may throw, so a failing step still appears in the
        // journal as applied.
        return new AbstractStep(name, true) {
            @Override
            protected void doApply(IInstallationListener listener) {
                journal.add("apply " + name);
                if (fails) {
                    throw new IllegalStateException(name + " failed");
                }
            }

            @Override
            protected void doRollback(IInstallationListener listener) {
                journal.add("rollback " + name);
            }
        };
    }

    private InstallProductStep product(IStep... steps) {
        // No components and no user or deployment parameters are needed, since only the given
        // steps run.
        return new InstallProductStep(new ProductInstallationParams(PRODUCT, Set.of(), null, null), "P",
                List.of(steps), new ProgressTracker(), new InstallationSuspensionRoutine());
    }

    @Test
    public void failedProductIsRolledBackInReverseIncludingTheFailedStep() {
        // c fails, so d is never applied and must never be rolled back.
        InstallProductStep product = product(step("a", false), step("b", false), step("c", true),
                step("d", false));
        try {
            product.apply(listener);
            fail("the product step did not fail");
        } catch (IllegalStateException expected) {
            // c failed
        }

        product.rollback(listener);
        // The second rollback must add nothing to the journal, so a product is rolled back once at
        // most.
        product.rollback(listener);

        // Rollback runs in reverse order and includes c, the step that failed while being applied.
        assertEquals(List.of("apply a", "apply b", "apply c", "rollback c", "rollback b", "rollback a"), journal);
    }

    @Test
    public void cancellationStopsBetweenSteps() {
        IStep interrupting = new AbstractStep("interrupting", true) {
            @Override
            protected void doApply(IInstallationListener listener) {
                journal.add("apply interrupting");
                // Setting the interrupt flag inside a step is how a cancellation reaches the
                // product step, which stops before applying b.
                Thread.currentThread().interrupt();
            }
        };
        try {
            product(step("a", false), interrupting, step("b", false)).apply(listener);
            fail("the product step was not cancelled");
        } catch (CancellationException expected) {
            // the thread was interrupted
        } finally {
            // Thread.interrupted clears the flag so that the interruption does not leak into later
            // tests on the same thread.
            Thread.interrupted();
        }

        assertEquals(List.of("apply a", "apply interrupting"), journal);
    }

    @Test
    public void sizesAreShownInAUnitWhereTheyDiffer() {
        CheckPrerequisitesStep.ByteSizeDifferenceCalculator whole = CheckPrerequisitesStep.ByteSizeDifferenceCalculator
                .of(gigabytes(4), gigabytes(2));
        CheckPrerequisitesStep.ByteSizeDifferenceCalculator half = CheckPrerequisitesStep.ByteSizeDifferenceCalculator
                .of(gigabytes(4), ByteSize.from(BigInteger.valueOf(3584), ByteSizeUnit.MB));

        assertEquals("4 GB / 2 GB", whole.getRequired() + " / " + whole.getActual());
        assertEquals("4096 MB / 3584 MB", half.getRequired() + " / " + half.getActual());
        try {
            // The calculator accepts only a required size larger than the actual one; equal sizes
            // throw IllegalArgumentException.
            CheckPrerequisitesStep.ByteSizeDifferenceCalculator.of(gigabytes(2), gigabytes(2));
            fail("equal sizes were accepted");
        } catch (IllegalArgumentException expected) {
            // required must exceed actual
        }
    }

    private static ByteSize gigabytes(long amount) {
        return ByteSize.from(BigInteger.valueOf(amount), ByteSizeUnit.GB);
    }
}
