// Stand-in for the chassis OS library's Linux user service: users and groups kept in a state file, never real accounts.
package com._1c.chassis.os.user.linux;

import com._1c.chassis.os.StandInState;
import com._1c.chassis.os.user.FieldValidationReport;
import com._1c.chassis.os.user.IUserDataValidator;
import com._1c.chassis.os.user.OperationValidationReport;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Users and groups are kept in {@code <state>/linux-accounts.properties}: {@code group/<name>} and
 * {@code user/<name>} (system or regular), and per user {@code user/<name>/comment}, {@code /password} (a SHA-256,
 * absent without a password), {@code /primaryGroup} and {@code /groups} (the additional groups, comma-separated).
 */
public class LocalLinuxUserService implements ILinuxUserService {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalLinuxUserService.class);
    private static final Pattern NAME = Pattern.compile("[a-z_][a-z0-9_-]{0,31}");

    private final IUserDataValidator dataValidator = new DataValidator();
    private final ILinuxUserOperationsValidator operationsValidator = new OperationsValidator();

    @Override
    public ILinuxUserOperationsValidator getOperationsValidator() {
        return operationsValidator;
    }

    @Override
    public IUserDataValidator getDataValidator() {
        return dataValidator;
    }

    @Override
    public synchronized boolean isUserExists(String user) {
        return accounts().containsKey(userKey(user));
    }

    @Override
    public synchronized void createUser(CreateUserParams params) {
        Preconditions.checkNotNull(params, "params");
        OperationValidationReport report = operationsValidator.createUser(params);
        Preconditions.checkState(report.isValid(), "%s", report.getDescription());
        Properties accounts = accounts();
        Set<String> groups = new LinkedHashSet<>(params.getAdditionalGroups());
        groups.remove(params.getPrimaryGroup());
        for (String group : concat(params.getPrimaryGroup(), groups)) {
            Preconditions.checkState(accounts.containsKey(groupKey(group)), "Group %s does not exist", group);
        }
        String key = userKey(params.getUsername());
        accounts.setProperty(key, params.isSystem() ? "system" : "regular");
        if (params.getComment() != null) {
            accounts.setProperty(key + "/comment", params.getComment());
        }
        if (params.getPassword() != null && !params.getPassword().isEmpty()) {
            accounts.setProperty(key + "/password", StandInState.sha256(params.getPassword()));
        }
        accounts.setProperty(key + "/primaryGroup", params.getPrimaryGroup());
        accounts.setProperty(key + "/groups", String.join(",", groups));
        save(accounts);
        LOGGER.debug("User {} created", params.getUsername());
    }

    @Override
    public synchronized void deleteUser(String user) {
        Properties accounts = existingUser(user);
        accounts.keySet().removeIf(k -> k.equals(userKey(user)) || ((String) k).startsWith(userKey(user) + "/"));
        save(accounts);
        LOGGER.debug("User {} deleted", user);
    }

    @Override
    public synchronized Set<String> addUserToGroups(String user, Collection<String> groups) {
        Properties accounts = existingUser(user);
        groups.forEach(g -> Preconditions.checkState(accounts.containsKey(groupKey(g)), "Group %s does not exist", g));
        Set<String> current = additionalGroups(accounts, user);
        Set<String> added = new LinkedHashSet<>(groups);
        added.remove(accounts.getProperty(userKey(user) + "/primaryGroup"));
        added.removeAll(current);
        current.addAll(added);
        accounts.setProperty(userKey(user) + "/groups", String.join(",", current));
        save(accounts);
        return added;
    }

    @Override
    public synchronized void removeUserFromGroups(String user, Set<String> groups) {
        Properties accounts = existingUser(user);
        Set<String> current = additionalGroups(accounts, user);
        current.removeAll(groups);
        accounts.setProperty(userKey(user) + "/groups", String.join(",", current));
        save(accounts);
    }

    @Override
    public synchronized Set<String> getUserGroups(String user) {
        Properties accounts = existingUser(user);
        Set<String> groups = new TreeSet<>(additionalGroups(accounts, user));
        groups.add(accounts.getProperty(userKey(user) + "/primaryGroup"));
        return groups;
    }

    @Override
    public synchronized boolean isGroupExists(String group) {
        return accounts().containsKey(groupKey(group));
    }

    @Override
    public synchronized void createGroup(CreateGroupParams params) {
        Preconditions.checkNotNull(params, "params");
        FieldValidationReport report = dataValidator.validateGroupName(params.getGroup());
        Preconditions.checkState(report.isValid(), "%s", report.getDescription());
        Properties accounts = accounts();
        Preconditions.checkState(!accounts.containsKey(groupKey(params.getGroup())),
                "Group %s already exists", params.getGroup());
        accounts.setProperty(groupKey(params.getGroup()), params.isSystem() ? "system" : "regular");
        save(accounts);
        LOGGER.debug("Group {} created", params.getGroup());
    }

    @Override
    public synchronized void deleteGroup(String group) {
        Properties accounts = accounts();
        Preconditions.checkState(accounts.containsKey(groupKey(group)), "Group %s does not exist", group);
        for (String user : users(accounts)) {
            Preconditions.checkState(!group.equals(accounts.getProperty(userKey(user) + "/primaryGroup")),
                    "Group %s is the primary group of the user %s", group, user);
            Set<String> groups = additionalGroups(accounts, user);
            if (groups.remove(group)) {
                accounts.setProperty(userKey(user) + "/groups", String.join(",", groups));
            }
        }
        accounts.remove(groupKey(group));
        save(accounts);
        LOGGER.debug("Group {} deleted", group);
    }

    @Nullable
    @Override
    public synchronized String getUserComment(String user) {
        return existingUser(user).getProperty(userKey(user) + "/comment");
    }

    @Override
    public synchronized void updateUserComment(String user, String comment) {
        Preconditions.checkNotNull(comment, "comment");
        OperationValidationReport report = operationsValidator.updateUserComment(user, comment);
        Preconditions.checkState(report.isValid(), "%s", report.getDescription());
        Properties accounts = accounts();
        accounts.setProperty(userKey(user) + "/comment", comment);
        save(accounts);
    }

    private static Properties existingUser(String user) {
        Properties accounts = accounts();
        Preconditions.checkState(accounts.containsKey(userKey(user)), "User %s does not exist", user);
        return accounts;
    }

    private static Set<String> additionalGroups(Properties accounts, String user) {
        String value = accounts.getProperty(userKey(user) + "/groups", "");
        return value.isEmpty() ? new LinkedHashSet<>() : new LinkedHashSet<>(Arrays.asList(value.split(",")));
    }

    private static List<String> users(Properties accounts) {
        return accounts.stringPropertyNames().stream()
                .filter(k -> k.startsWith("user/") && k.indexOf('/', 5) < 0)
                .map(k -> k.substring(5))
                .collect(Collectors.toList());
    }

    private static List<String> concat(String first, Collection<String> rest) {
        List<String> all = new ArrayList<>();
        all.add(first);
        all.addAll(rest);
        return all;
    }

    private static String userKey(String user) {
        Preconditions.checkArgument(user != null && user.indexOf('/') < 0, "Invalid user name: %s", user);
        return "user/" + user;
    }

    private static String groupKey(String group) {
        Preconditions.checkArgument(group != null && group.indexOf('/') < 0, "Invalid group name: %s", group);
        return "group/" + group;
    }

    private static Properties accounts() {
        return StandInState.readProperties(file());
    }

    private static void save(Properties accounts) {
        StandInState.writeProperties(file(), accounts);
    }

    private static Path file() {
        return StandInState.file("linux-accounts.properties");
    }

    private static FieldValidationReport validateName(String kind, @Nullable String name) {
        return name != null && NAME.matcher(name).matches() ? FieldValidationReport.valid()
                : FieldValidationReport.invalid("Invalid " + kind + " name \"" + name + "\": it must start with a"
                        + " lower-case letter or '_' followed by up to 31 lower-case letters, digits, '_' or '-'");
    }

    /**
     * Checks user and group names against the usual Linux rule.
     */
    private static final class DataValidator implements IUserDataValidator {

        @Override
        public FieldValidationReport validateUserName(String userName) {
            return validateName("user", userName);
        }

        @Override
        public FieldValidationReport validateGroupName(String groupName) {
            return validateName("group", groupName);
        }
    }

    /**
     * Says whether an operation of this service would succeed; groups need not exist yet, they are created first.
     */
    private final class OperationsValidator implements ILinuxUserOperationsValidator {

        @Override
        public OperationValidationReport createUser(CreateUserParams params) {
            List<FieldValidationReport> reports = new ArrayList<>();
            reports.add(dataValidator.validateUserName(params.getUsername()));
            reports.add(dataValidator.validateGroupName(params.getPrimaryGroup()));
            params.getAdditionalGroups().forEach(g -> reports.add(dataValidator.validateGroupName(g)));
            for (FieldValidationReport report : reports) {
                if (!report.isValid()) {
                    return OperationValidationReport.invalid(report.getDescription());
                }
            }
            if (isUserExists(params.getUsername())) {
                return OperationValidationReport.invalid("User " + params.getUsername() + " already exists");
            }
            return validateComment(params.getComment());
        }

        @Override
        public OperationValidationReport updateUserComment(String userName, String comment) {
            FieldValidationReport name = dataValidator.validateUserName(userName);
            if (!name.isValid()) {
                return OperationValidationReport.invalid(name.getDescription());
            }
            if (!isUserExists(userName)) {
                return OperationValidationReport.invalid("User " + userName + " does not exist");
            }
            return validateComment(comment);
        }

        private OperationValidationReport validateComment(@Nullable String comment) {
            return comment != null && (comment.contains(":") || comment.contains("\n") || comment.contains("\r"))
                    ? OperationValidationReport.invalid("A user comment must not hold ':' or a line break")
                    : OperationValidationReport.valid();
        }
    }
}
