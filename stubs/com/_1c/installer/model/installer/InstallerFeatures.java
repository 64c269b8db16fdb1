// Stand-in for the installer model: whether an installer can handle the products an inventory recorded.
package com._1c.installer.model.installer;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.packaging.inventory.InstallerFeature;
import com._1c.packaging.model.shared.Architecture;

import java.util.Set;

public final class InstallerFeatures {

    private InstallerFeatures() {
    }

    /**
     * True when the installer runs on the product's architecture (or either is ANYARCH) and the inventory features
     * include every feature this installer build relies on.
     */
    public static boolean isAllFeaturesSupported(SemanticVersion installerVersion, Architecture installerArch,
                                                 Architecture productArch, Set<String> inventoryFeatures) {
        boolean archFits = productArch == Architecture.ANYARCH || installerArch == Architecture.ANYARCH
                || productArch == installerArch;
        return archFits && InstallerFeature.getSupportedFeatures().stream()
                .allMatch(f -> inventoryFeatures.contains(f.getName()));
    }
}
