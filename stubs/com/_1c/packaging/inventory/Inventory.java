// Stand-in for the packaging inventory library: the versioned inventory store kept in files under its folder.
package com._1c.packaging.inventory;

import com.google.common.base.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import javax.annotation.Nullable;

/**
 * The inventory store. Each committed version is one file {@code version-<n>.bin} (the Java serialization of its
 * metadata, which names the version it was made from); the file {@code index} names the current version number,
 * or {@code none}. Changes are made in an editing copy of the current version and stored by {@link #commit()}.
 */
public final class Inventory implements IInventory {

    private static final Logger LOGGER = LoggerFactory.getLogger(Inventory.class);

    private static final String INDEX_FILE = "index";
    private static final String NO_VERSION = "none";

    private final Path dir;
    @Nullable
    private InventoryVersion current;
    @Nullable
    private InventoryVersion previous;
    @Nullable
    private InventoryVersion.Editing editing;

    private Inventory(Path dir) {
        this.dir = dir;
    }

    /**
     * Opens the store in the folder, creating the folder when missing.
     *
     * @throws InventoryException when the store cannot be read
     */
    public static Inventory open(Path dir) {
        Preconditions.checkArgument(dir != null, "dir must not be null");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new InventoryException("Cannot create the inventory folder " + dir, e);
        }
        Inventory inventory = new Inventory(dir);
        Integer currentNumber = inventory.readIndex();
        if (currentNumber != null) {
            inventory.current = inventory.readVersion(currentNumber);
            inventory.previous = inventory.readParent(inventory.current);
        }
        return inventory;
    }

    @Nullable
    @Override
    public synchronized IInventoryVersion getCurrentVersion() {
        return current;
    }

    /**
     * The version the current one was made from; null when none.
     */
    @Nullable
    public synchronized IInventoryVersion getPreviousVersion() {
        return previous;
    }

    @Nullable
    @Override
    public synchronized IMutableInventoryVersion getEditingVersion() {
        return editing;
    }

    /**
     * Starts an editing copy of the current version, or an empty one when there is no current version.
     *
     * @throws IllegalStateException when an editing version exists
     */
    public synchronized IMutableInventoryVersion createEditingVersion() {
        Preconditions.checkState(editing == null, "An editing inventory version exists");
        editing = new InventoryVersion.Editing(current == null ? new InventoryVersion.Data() : current.data.copy());
        return editing;
    }

    /**
     * Forgets the editing version, if any.
     */
    public synchronized void dropEditingVersion() {
        if (editing != null) {
            editing.close();
            editing = null;
        }
    }

    /**
     * Stores the editing version as a new version made from the current one; it becomes the current one.
     *
     * @throws IllegalStateException when there is no editing version
     * @throws InventoryException    when the version cannot be written
     */
    public synchronized void commit() {
        Preconditions.checkState(editing != null, "There is no editing inventory version");
        InventoryVersion.Data data = editing.data.copy();
        data.parent = current == null ? null : current.number;
        // Versions after the current one were reverted and nothing refers to them, so their numbers are free.
        int number = current == null ? 1 : current.number + 1;
        Path file = versionFile(number);
        writeAtomically(file, data.toBytes());
        try {
            writeAtomically(dir.resolve(INDEX_FILE), Integer.toString(number).getBytes(StandardCharsets.UTF_8));
        } catch (InventoryException e) {
            deleteQuietly(file);
            throw e;
        }
        previous = current;
        current = new InventoryVersion(number, data);
        editing.close();
        editing = null;
        LOGGER.debug("Committed inventory version {} in {}", number, dir);
    }

    /**
     * Makes the version the current one was made from current again and deletes the one that was current; its data
     * is the editing version again, as it was before the commit.
     *
     * @throws IllegalStateException when there is no current version
     * @throws InventoryException    when the store cannot be read or written
     */
    public synchronized void revertCommit() {
        Preconditions.checkState(current != null, "There is no current inventory version");
        InventoryVersion reverted = current;
        InventoryVersion newPrevious = previous == null ? null : readParent(previous);
        writeAtomically(dir.resolve(INDEX_FILE),
                (previous == null ? NO_VERSION : Integer.toString(previous.number)).getBytes(StandardCharsets.UTF_8));
        current = previous;
        previous = newPrevious;
        editing = new InventoryVersion.Editing(reverted.data.copy());
        deleteQuietly(versionFile(reverted.number));
        LOGGER.debug("Reverted inventory version {} in {}", reverted.number, dir);
    }

    @Nullable
    private Integer readIndex() {
        Path index = dir.resolve(INDEX_FILE);
        if (!Files.exists(index)) {
            return null;
        }
        try {
            String text = Files.readString(index, StandardCharsets.UTF_8).trim();
            return text.equals(NO_VERSION) ? null : Integer.valueOf(text);
        } catch (IOException | NumberFormatException e) {
            throw new InventoryException("Cannot read the inventory index " + index, e);
        }
    }

    private InventoryVersion readVersion(int number) {
        Path file = versionFile(number);
        try {
            return new InventoryVersion(number, InventoryVersion.Data.fromBytes(Files.readAllBytes(file)));
        } catch (IOException | InventoryException e) {
            throw new InventoryException("Cannot read the inventory version file " + file, e);
        }
    }

    @Nullable
    private InventoryVersion readParent(InventoryVersion version) {
        return version.data.parent == null ? null : readVersion(version.data.parent);
    }

    private Path versionFile(int number) {
        return dir.resolve("version-" + number + ".bin");
    }

    private void writeAtomically(Path file, byte[] content) {
        Path temp = null;
        try {
            temp = Files.createTempFile(dir, file.getFileName().toString(), ".tmp");
            Files.write(temp, content);
            try {
                Files.move(temp, file, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            if (temp != null) {
                deleteQuietly(temp);
            }
            throw new InventoryException("Cannot write the inventory file " + file, e);
        }
    }

    private static void deleteQuietly(Path file) {
        try {
            Files.deleteIfExists(file);
        } catch (IOException e) {
            LOGGER.warn("Cannot delete the inventory file {}", file, e);
        }
    }
}
