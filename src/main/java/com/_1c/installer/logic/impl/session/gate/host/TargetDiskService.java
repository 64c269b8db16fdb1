package com._1c.installer.logic.impl.session.gate.host;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.session.host.DiskConsumptionRequest;
import com._1c.installer.logic.session.host.DiskConsumptionResult;
import com._1c.installer.logic.session.host.ProductInstallationDiskParams;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com._1c.installer.logic.impl.session.gate.host.IMessagesList.Messages;

/**
 * The disk of the target host: whether a products home can be used and whether its disk has room for an
 * installation.
 */
public class TargetDiskService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TargetDiskService.class);

    private final IDistroDataService distroDataService;

    @Inject
    TargetDiskService(IDistroDataService distroDataService) {
        this.distroDataService = distroDataService;
    }

    /**
     * @return the error when the path is not absolute, exists and is not a directory, or its nearest existing
     *         ancestor (the path itself when it exists) is not writable; empty when the products home can be used
     */
    public Optional<String> validateProductsHome(Path productsHome) {
        Preconditions.checkArgument(productsHome != null, "productsHome must not be null");
        if (!productsHome.isAbsolute()) {
            return Optional.of(Messages.productsHomeNotAbsolute(productsHome));
        }
        if (Files.exists(productsHome) && !Files.isDirectory(productsHome)) {
            return Optional.of(Messages.productsHomeNotDirectory(productsHome));
        }
        Path existing = findExistingAncestor(productsHome);
        if (existing == null || !Files.isWritable(existing)) {
            return Optional.of(Messages.productsHomeNotWritable(productsHome,
                    existing != null ? existing : productsHome.getRoot()));
        }
        return Optional.empty();
    }

    /**
     * Sums the disk space the requested products and components need (products absent from the distribution count
     * nothing; other checks report them) and reads the usable space of the disk of the products home.
     *
     * @throws InterruptedException when the thread is interrupted
     * @throws UncheckedIOException when the disk cannot be read
     */
    public DiskConsumptionResult calculateDiskConsumption(DiskConsumptionRequest request) throws InterruptedException {
        Preconditions.checkArgument(request != null, "request must not be null");
        Preconditions.checkArgument(request.getProductsHome() != null, "products home must not be null");

        BigInteger required = BigInteger.ZERO;
        for (ProductInstallationDiskParams install : request.getInstalls()) {
            checkInterrupted();
            if (distroDataService.isDistroExists()) {
                required = required.add(distroDataService.findProduct(install.getKey())
                        .map(p -> p.getRequiredDiskSpace(install.getSelectedComponents()).toBytes())
                        .orElse(BigInteger.ZERO));
            }
        }

        checkInterrupted();
        BigInteger available = BigInteger.ZERO;
        Path existing = findExistingAncestor(request.getProductsHome().toAbsolutePath());
        if (existing != null) {
            try {
                available = BigInteger.valueOf(Files.getFileStore(existing).getUsableSpace());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        LOGGER.debug("Disk consumption under {}: required {} bytes, available {} bytes",
                request.getProductsHome(), required, available);
        return new DiskConsumptionResult(required, available);
    }

    @Nullable
    private static Path findExistingAncestor(Path path) {
        Path p = path;
        while (p != null && !Files.exists(p)) {
            p = p.getParent();
        }
        return p;
    }

    private static void checkInterrupted() throws InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException("disk consumption calculation was interrupted");
        }
    }
}
