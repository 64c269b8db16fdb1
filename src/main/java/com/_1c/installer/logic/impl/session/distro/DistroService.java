package com._1c.installer.logic.impl.session.distro;

import com._1c.installer.distro.service.IDistroDataService;
import com._1c.installer.logic.impl.session.IMessagesList;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the distribution of the session.
 */
public class DistroService {

    private static final Logger LOGGER = LoggerFactory.getLogger(DistroService.class);

    private final IDistroDataService distroDataService;

    @Inject
    DistroService(IDistroDataService distroDataService) {
        this.distroDataService = distroDataService;
    }

    /**
     * Reads the distribution in the folder.
     *
     * @param sourceDir the distribution folder; null leaves the session with no distribution
     * @throws UncheckedIOException when the folder holds no readable distribution
     */
    public void open(@Nullable Path sourceDir) {
        try {
            distroDataService.open(sourceDir);
        } catch (IOException e) {
            throw new UncheckedIOException(IMessagesList.Messages.failedToOpenDistro(sourceDir), e);
        }
        LOGGER.debug("Distro opened: {}", sourceDir);
    }
}
