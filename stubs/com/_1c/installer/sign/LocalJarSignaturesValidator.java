// Stand-in for the installer's jar signature validator: checks the signatures with java.util.jar.
package com._1c.installer.sign;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.CodeSigner;
import java.util.Enumeration;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the jar with verification and reads every entry fully (which verifies its digest); then the jar is SIGNED
 * when every file outside META-INF has code signers, UNSIGNED when none has, and INVALID when only some have, when a
 * signature does not match or when the jar cannot be read.
 */
public class LocalJarSignaturesValidator implements IJarSignaturesValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalJarSignaturesValidator.class);

    @Override
    public JarSignatureStatus validate(Path jar) {
        Preconditions.checkNotNull(jar, "jar");
        int signed = 0;
        int unsigned = 0;
        byte[] buffer = new byte[64 * 1024];
        try (JarFile file = new JarFile(jar.toFile(), true)) {
            for (Enumeration<JarEntry> entries = file.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                try (InputStream in = file.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // reading to the end verifies the entry
                    }
                }
                if (entry.isDirectory() || entry.getName().toUpperCase(Locale.ROOT).startsWith("META-INF/")) {
                    continue;
                }
                CodeSigner[] signers = entry.getCodeSigners();
                if (signers == null || signers.length == 0) {
                    unsigned++;
                } else {
                    signed++;
                }
            }
        } catch (IOException | SecurityException e) {
            LOGGER.warn("The signatures of {} are invalid: {}", jar, e.toString());
            return JarSignatureStatus.INVALID;
        }
        JarSignatureStatus status = signed == 0 ? JarSignatureStatus.UNSIGNED
                : unsigned == 0 ? JarSignatureStatus.SIGNED : JarSignatureStatus.INVALID;
        LOGGER.debug("{} is {} ({} signed, {} unsigned files)", jar, status, signed, unsigned);
        return status;
    }
}
