// Stand-in for the chassis OS library's Windows user service: users, groups and account rights kept in a state file, never real accounts.
package com._1c.chassis.os.user.windows;

import com._1c.chassis.os.StandInState;
import com._1c.chassis.os.user.OperationValidationReport;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Users are kept in {@code <state>/windows-accounts.properties} under their lower-cased name (Windows names ignore
 * case): {@code user/<name>} (the name as given), {@code user/<name>/comment}, {@code /password} (a SHA-256),
 * {@code /groups} ({@link UserGroup} names) and {@code /rights} ({@link LsaAccountRight} names), comma-separated.
 */
public class LocalWindowsUserService implements IWindowsUserService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalWindowsUserService.class);
    private static final String INVALID_NAME_CHARS = "\"/\\[]:;|=,+*?<>";

    private final IWindowsUserOperationsValidator operationsValidator = new OperationsValidator();

    @Override
    public IWindowsUserOperationsValidator getOperationsValidator() {
        return operationsValidator;
    }

    @Override
    public synchronized boolean isUserExists(String userName) {
        return userName != null && userName.indexOf('/') < 0 && accounts().containsKey(key(userName));
    }

    @Override
    public synchronized void createUser(UserInfo1 user) {
        Preconditions.checkNotNull(user, "user");
        OperationValidationReport report = operationsValidator.createUser(user);
        Preconditions.checkState(report.isValid(), "%s", report.getDescription());
        Properties accounts = accounts();
        String key = key(user.getName());
        accounts.setProperty(key, user.getName());
        accounts.setProperty(key + "/password", StandInState.sha256(user.getPassword()));
        if (user.getComment() != null) {
            accounts.setProperty(key + "/comment", user.getComment());
        }
        save(accounts);
        LOGGER.debug("User {} created", user.getName());
    }

    @Override
    public synchronized void deleteUser(String userName) {
        Properties accounts = existingUser(userName);
        String key = key(userName);
        accounts.keySet().removeIf(k -> k.equals(key) || ((String) k).startsWith(key + "/"));
        save(accounts);
        LOGGER.debug("User {} deleted", userName);
    }

    @Override
    public synchronized boolean addUserToGroup(String userName, UserGroup group) {
        return changeSet(userName, "/groups", group.name(), true);
    }

    @Override
    public synchronized void removeUserFromGroup(String userName, UserGroup group) {
        changeSet(userName, "/groups", group.name(), false);
    }

    @Override
    public synchronized boolean addAccountRight(String userName, LsaAccountRight right) {
        return changeSet(userName, "/rights", right.name(), true);
    }

    @Override
    public synchronized void removeAccountRight(String userName, LsaAccountRight right) {
        changeSet(userName, "/rights", right.name(), false);
    }

    @Nullable
    @Override
    public synchronized String getUserComment(String userName) {
        return existingUser(userName).getProperty(key(userName) + "/comment");
    }

    @Override
    public synchronized void updateUserComment(String userName, @Nullable String comment) {
        Properties accounts = existingUser(userName);
        if (comment == null) {
            accounts.remove(key(userName) + "/comment");
        } else {
            accounts.setProperty(key(userName) + "/comment", comment);
        }
        save(accounts);
    }

    /**
     * Adds the value to (or removes it from) one of the user's comma-separated sets.
     *
     * @return whether the set changed
     */
    private static boolean changeSet(String userName, String suffix, String value, boolean add) {
        Properties accounts = existingUser(userName);
        String key = key(userName) + suffix;
        String text = accounts.getProperty(key, "");
        Set<String> values = text.isEmpty() ? new LinkedHashSet<>() : new LinkedHashSet<>(Arrays.asList(text.split(",")));
        boolean changed = add ? values.add(value) : values.remove(value);
        if (changed) {
            accounts.setProperty(key, String.join(",", values));
            save(accounts);
        }
        return changed;
    }

    private static Properties existingUser(String userName) {
        Properties accounts = accounts();
        Preconditions.checkState(userName != null && accounts.containsKey(key(userName)),
                "User %s does not exist", userName);
        return accounts;
    }

    private static String key(String userName) {
        Preconditions.checkArgument(userName.indexOf('/') < 0, "Invalid user name: %s", userName);
        return "user/" + userName.toLowerCase(Locale.ROOT);
    }

    private static Properties accounts() {
        return StandInState.readProperties(file());
    }

    private static void save(Properties accounts) {
        StandInState.writeProperties(file(), accounts);
    }

    private static Path file() {
        return StandInState.file("windows-accounts.properties");
    }

    /**
     * Says whether an operation of this service would succeed: a new user must not exist, the others need the user.
     */
    private final class OperationsValidator implements IWindowsUserOperationsValidator {

        @Override
        public OperationValidationReport createUser(UserInfo1 user) {
            String name = user.getName();
            if (name == null || name.isBlank() || name.chars().anyMatch(c -> INVALID_NAME_CHARS.indexOf(c) >= 0)) {
                return OperationValidationReport.invalid("Invalid user name \"" + name
                        + "\": it must not be empty nor hold any of " + INVALID_NAME_CHARS);
            }
            if (isUserExists(name)) {
                return OperationValidationReport.invalid("User " + name + " already exists");
            }
            if (user.getPassword() == null || user.getPassword().isEmpty()) {
                return OperationValidationReport.invalid("The password of the user " + name + " must not be empty");
            }
            return OperationValidationReport.valid();
        }

        @Override
        public OperationValidationReport addUserToGroup(String userName, UserGroup group) {
            return requireUser(userName);
        }

        @Override
        public OperationValidationReport updateUserComment(String userName, @Nullable String comment) {
            return requireUser(userName);
        }

        @Override
        public OperationValidationReport addAccountRight(String userName, LsaAccountRight right) {
            return requireUser(userName);
        }

        private OperationValidationReport requireUser(String userName) {
            return isUserExists(userName) ? OperationValidationReport.valid()
                    : OperationValidationReport.invalid("User " + userName + " does not exist");
        }
    }
}
