// Stand-in for the installer's OS security service: checks the real privileges of this process.
package com._1c.installer.os.security;

import com.sun.security.auth.module.UnixSystem;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * On Unix-like systems the process is an administrator when its uid is 0. The system property
 * {@value #RUN_AS_ADMINISTRATOR_PROPERTY}{@code =false} forces the answer to false (to try the refusal); nothing
 * forces it to true.
 */
public class LocalOsSecurityService implements IOsSecurityService {

    public static final String RUN_AS_ADMINISTRATOR_PROPERTY = "installer.stub.runAsAdministrator";

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalOsSecurityService.class);

    @Override
    public boolean isRunAsAdministrator() {
        if ("false".equalsIgnoreCase(System.getProperty(RUN_AS_ADMINISTRATOR_PROPERTY, "").trim())) {
            return false;
        }
        if (System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows")) {
            // Plain Java cannot read the membership of the Administrators group. As an approximation, the
            // system profile folder can be listed only by an elevated process.
            String windir = System.getenv().getOrDefault("windir", System.getenv().getOrDefault("SystemRoot",
                    "C:\\Windows"));
            Path profile = Path.of(windir, "System32", "config", "systemprofile");
            try (DirectoryStream<Path> ignored = Files.newDirectoryStream(profile)) {
                return true;
            } catch (IOException | SecurityException e) {
                return false;
            }
        }
        try {
            return new UnixSystem().getUid() == 0;
        } catch (LinkageError | RuntimeException e) {
            LOGGER.warn("The user id of this process cannot be read", e);
            return false;
        }
    }
}
