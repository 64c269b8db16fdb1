package com._1c.installer.logic.impl.session.distro;

import com._1c.installer.distro.service.DistroLayout;
import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.session.distro.SimpleSignatureValidationListener;
import com._1c.installer.logic.session.install.ProductInstallationParams;
import com._1c.installer.logic.session.install.ProductModificationParams;
import com._1c.installer.model.distro.component.PackageType;
import com._1c.installer.model.distro.product.DistroComponentInfo;
import com._1c.installer.model.distro.product.DistroProductInfo;
import com._1c.installer.sign.IJarSignaturesValidator;
import com._1c.installer.sign.JarSignatureStatus;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the signatures of the packed component archives a request takes from the distribution.
 */
public class DistroSignatureStatusValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(DistroSignatureStatusValidator.class);

    private final IDistroDataService distroDataService;
    private final IJarSignaturesValidator jarSignaturesValidator;

    @Inject
    DistroSignatureStatusValidator(IDistroDataService distroDataService,
                                   IJarSignaturesValidator jarSignaturesValidator) {
        this.distroDataService = distroDataService;
        this.jarSignaturesValidator = jarSignaturesValidator;
    }

    /**
     * Reports each product whose components are to be installed: a warning when an archive of them is not
     * {@link JarSignatureStatus#SIGNED}, else OK; and, when no product got a warning, that all entities are OK.
     * Products and components absent from the distribution are skipped; other checks report them.
     *
     * @param toInstall products to install, with their selected components
     * @param toModify  products to modify, with the components to add
     * @param listener  hears the results
     */
    public void validate(Set<ProductInstallationParams> toInstall, Set<ProductModificationParams> toModify,
                         SimpleSignatureValidationListener listener) {
        Preconditions.checkArgument(toInstall != null, "toInstall must not be null");
        Preconditions.checkArgument(toModify != null, "toModify must not be null");
        Preconditions.checkArgument(listener != null, "listener must not be null");

        boolean allOk = true;
        for (ProductInstallationParams p : toInstall) {
            allOk &= validateProduct(p.getKey(), p.getSelectedComponents(), listener);
        }
        for (ProductModificationParams p : toModify) {
            allOk &= validateProduct(p.getKey(), p.getComponentsToInstall(), listener);
        }
        if (allOk) {
            listener.onAllEntitiesOk();
        }
    }

    /**
     * @return false when the product got a warning
     */
    private boolean validateProduct(ProductKey productKey, Set<ComponentKey> componentKeys,
                                    SimpleSignatureValidationListener listener) {
        Optional<DistroProductInfo> product = distroDataService.isDistroExists()
                ? distroDataService.findProduct(productKey)
                : Optional.empty();
        if (product.isEmpty()) {
            return true;
        }

        boolean signed = true;
        for (DistroComponentInfo component : product.get().getComponents()) {
            ComponentKey ck = component.getComponentKey();
            if (!componentKeys.contains(ck) || component.getPackageType() != PackageType.PACKED) {
                continue;
            }
            Path archive = DistroLayout.getComponentArchiveLocation(distroDataService.getDarPath(), ck);
            JarSignatureStatus status = jarSignaturesValidator.validate(archive);
            LOGGER.debug("Signature status of {}: {}", archive, status);
            if (status != JarSignatureStatus.SIGNED) {
                signed = false;
            }
        }

        if (signed) {
            listener.onProductOk(product.get());
        } else {
            listener.onProductWarning(product.get());
        }
        return signed;
    }
}
