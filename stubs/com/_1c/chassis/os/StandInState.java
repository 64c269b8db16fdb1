// Stand-in for the OS host's own storage: the folder where the host stand-ins keep their state instead of changing the system.
package com._1c.chassis.os;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Properties;

/**
 * Files of the host stand-ins: the state folder is the system property {@value #STATE_DIR_PROPERTY}, by default
 * {@code ${java.io.tmpdir}/installer-logic/host}. Files are written whole through a temporary file and a move,
 * so a reader never sees a half-written file; a missing file reads as empty.
 */
public final class StandInState {

    public static final String STATE_DIR_PROPERTY = "installer.stub.state.dir";

    private StandInState() {
    }

    public static Path dir() {
        String value = System.getProperty(STATE_DIR_PROPERTY);
        return value == null || value.isBlank()
                ? Path.of(System.getProperty("java.io.tmpdir"), "installer-logic", "host")
                : Path.of(value);
    }

    /**
     * A file or folder under the state folder; each name must be one plain path element.
     */
    public static Path file(String... names) {
        Path result = dir();
        for (String name : names) {
            Preconditions.checkArgument(name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                    && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0,
                    "Not a plain file name: %s", name);
            result = result.resolve(name);
        }
        return result;
    }

    public static Properties readProperties(Path file) {
        Properties properties = new Properties();
        if (Files.exists(file)) {
            try {
                properties.load(new StringReader(Files.readString(file, StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + file, e);
            }
        }
        return properties;
    }

    public static void writeProperties(Path file, Properties properties) {
        StringWriter out = new StringWriter();
        try {
            properties.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        write(file, out.toString());
    }

    public static List<String> readLines(Path file) {
        try {
            return Files.exists(file) ? new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8))
                    : new ArrayList<>();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    public static void writeLines(Path file, List<String> lines) {
        StringBuilder text = new StringBuilder();
        lines.forEach(line -> text.append(line).append('\n'));
        write(file, text.toString());
    }

    /**
     * The SHA-256 of the text as lower-case hex, for what must not be kept in clear.
     */
    public static String sha256(String text) {
        try {
            return HexFormat.of().formatHex(
                    MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Path file, String text) {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Path temp = Files.createTempFile(file.toAbsolutePath().getParent(), file.getFileName() + ".", ".tmp");
            try {
                Files.writeString(temp, text, StandardCharsets.UTF_8);
                try {
                    Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException e) {
                    Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
                }
            } finally {
                Files.deleteIfExists(temp);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }
}
