package com._1c.installer.logic.session.install;

import com._1c.packaging.model.shared.ProductKey;

import javax.annotation.Nullable;

/**
 * Hears the course of one installation.
 */
public interface IInstallationListener {

    /**
     * The prerequisites passed and the installation proper begins.
     */
    void onInstallationStarted();

    void onProductInstallationStatusUpdated(ProductKey productKey, String status);

    void onProductUninstallationStatusUpdated(ProductKey productKey, String status);

    /**
     * The description of the phase a step has reached.
     */
    default void onStatusUpdated(String status) {
    }

    /**
     * @param progress the share of the product's work done, from 0 to 1
     */
    default void onProgressUpdated(ProductKey productKey, double progress) {
    }

    default void onInstallationCompleted() {
    }

    /**
     * The installation failed and what it had done was rolled back.
     *
     * @param failure the failed prerequisites, when that was the cause
     */
    default void onInstallationFailed(Throwable cause, @Nullable IPreconditionFailure failure) {
    }

    /**
     * The installation was cancelled and what it had done was rolled back.
     */
    default void onInstallationCancelled() {
    }
}
