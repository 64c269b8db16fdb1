package com._1c.installer.logic.impl.session.install.plan.steps.actions;

import com._1c.chassis.gears.digest.FileDigester;
import com._1c.packaging.inventory.FileMeta;
import com._1c.packaging.inventory.IComponent;
import com._1c.packaging.inventory.IInventoryVersion;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the recorded files of a component that are still as they were installed: they exist and their SHA-1 equals
 * the one in the inventory snapshot.
 */
public class CollectUnchangedFilesAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(CollectUnchangedFilesAction.class);

    /**
     * @param version   the inventory version that records the component
     * @param rootDir   the component's folder
     * @return the absolute paths of the unchanged files
     * @throws InterruptedException when the thread is interrupted; the interrupt flag is then cleared
     */
    public Set<Path> apply(IInventoryVersion version, IComponent component, Path rootDir)
            throws InterruptedException {
        version.loadComponentSnapshotsUninterruptibly();
        Map<Path, FileMeta> recorded = new LinkedHashMap<>();
        component.snapshotActionUninterruptibly(
                (pathName, meta) -> recorded.put(rootDir.resolve(pathName).toAbsolutePath().normalize(), meta));

        FileDigester digester = new FileDigester();
        Set<Path> unchanged = new HashSet<>();
        for (Map.Entry<Path, FileMeta> entry : recorded.entrySet()) {
            if (Thread.interrupted()) {
                throw new InterruptedException(IMessagesList.Messages.collectUnchangedFilesInterrupted());
            }
            Path file = entry.getKey();
            if (!Files.isRegularFile(file)) {
                continue;
            }
            try {
                if (digester.digestFileUninterruptibly(file).equalsIgnoreCase(entry.getValue().getSha1())) {
                    unchanged.add(file);
                } else {
                    LOGGER.info(IMessagesList.Messages.fileChanged(file.toString()));
                }
            } catch (IOException e) {
                LOGGER.warn(IMessagesList.Messages.cannotDigestFile(file.toString()), e);
            }
        }
        return unchanged;
    }
}
