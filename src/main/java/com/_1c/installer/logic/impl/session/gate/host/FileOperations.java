package com._1c.installer.logic.impl.session.gate.host;

import com._1c.installer.logic.impl.session.gate.inventory.CentralInventory;
import com._1c.packaging.inventory.IInventoryVersion;
import com._1c.packaging.inventory.IMutableInventoryVersion;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File operations on the target host: execute permissions and deletion of emptied folders.
 */
public class FileOperations {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileOperations.class);

    private final CentralInventory centralInventory;

    @Inject
    FileOperations(CentralInventory centralInventory) {
        this.centralInventory = centralInventory;
    }

    /**
     * Lets the owner, the group and others execute the files. Missing files are skipped.
     *
     * @throws UncheckedIOException when the permissions cannot be changed
     */
    public void setExecutable(Iterator<Path> files) {
        Preconditions.checkArgument(files != null, "files must not be null");
        while (files.hasNext()) {
            Path file = files.next();
            if (!Files.exists(file)) {
                LOGGER.debug("Cannot make a missing file executable: {}", file);
                continue;
            }
            try {
                if (Files.getFileStore(file).supportsFileAttributeView(PosixFileAttributeView.class)) {
                    Set<PosixFilePermission> permissions = new HashSet<>(Files.getPosixFilePermissions(file));
                    permissions.add(PosixFilePermission.OWNER_EXECUTE);
                    permissions.add(PosixFilePermission.GROUP_EXECUTE);
                    permissions.add(PosixFilePermission.OTHERS_EXECUTE);
                    Files.setPosixFilePermissions(file, permissions);
                } else if (!file.toFile().setExecutable(true, false)) {
                    LOGGER.debug("Cannot make the file executable: {}", file);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * Deletes the file, if it exists, and then each parent folder while it is empty, up to the products home of
     * the editing inventory version (else of the current one), which is kept. Folders outside that home are never
     * deleted; with no inventory version only the file is deleted.
     */
    public void deleteWithEmptyParents(Path file) throws IOException {
        Preconditions.checkArgument(file != null, "file must not be null");
        Files.deleteIfExists(file);

        Path productsHome = findProductsHome();
        if (productsHome == null) {
            return;
        }
        Path home = productsHome.toAbsolutePath().normalize();
        Path dir = file.toAbsolutePath().normalize().getParent();
        while (dir != null && dir.startsWith(home) && !dir.equals(home) && isEmptyDirectory(dir)) {
            Files.delete(dir);
            LOGGER.debug("Empty directory deleted: {}", dir);
            dir = dir.getParent();
        }
    }

    /**
     * Walks the root and its sub-folders bottom-up, the root included, and deletes each empty folder. Nothing is
     * done when the root does not exist.
     *
     * @param onDeleted       hears each deleted folder
     * @param onError         hears each folder that could not be read or deleted; the walk goes on
     * @param onContainsFiles hears each folder that still holds files
     */
    public void deleteEmptyDirectories(Path root, Consumer<Path> onDeleted, BiConsumer<Path, ? super Exception> onError,
                                       Consumer<Path> onContainsFiles) {
        Preconditions.checkArgument(root != null, "root must not be null");
        if (!Files.isDirectory(root, LinkOption.NOFOLLOW_LINKS)) {
            return;
        }
        try {
            Files.walkFileTree(root, new SimpleFileVisitor<>() {
                @Override
                public FileVisitResult visitFileFailed(Path path, IOException e) {
                    onError.accept(path, e);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, @Nullable IOException e) {
                    if (e != null) {
                        onError.accept(dir, e);
                        return FileVisitResult.CONTINUE;
                    }
                    try {
                        if (isEmptyDirectory(dir)) {
                            Files.delete(dir);
                            onDeleted.accept(dir);
                        } else {
                            onContainsFiles.accept(dir);
                        }
                    } catch (IOException ex) {
                        onError.accept(dir, ex);
                    }
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            onError.accept(root, e);
        }
    }

    @Nullable
    private Path findProductsHome() {
        synchronized (centralInventory) {
            IMutableInventoryVersion editing = centralInventory.getEditingVersion();
            if (editing != null) {
                return editing.getMutableMetadata().view().getProductsHome();
            }
            IInventoryVersion current = centralInventory.getCurrentVersion();
            return current != null ? current.getMetadataUninterruptibly().getProductsHome() : null;
        }
    }

    private static boolean isEmptyDirectory(Path dir) throws IOException {
        if (!Files.isDirectory(dir, LinkOption.NOFOLLOW_LINKS)) {
            return false;
        }
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir)) {
            return !entries.iterator().hasNext();
        }
    }
}
