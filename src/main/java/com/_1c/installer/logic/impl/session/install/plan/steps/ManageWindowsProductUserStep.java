/*
 * Applies the Windows user changes in a fixed order: create the user or check that it exists, add
 * it to two groups, update an existing user's comment, and grant the service logon right. Each
 * change is recorded in a flag or list only when the service call reports that it was made.
 * doRollback undoes the changes in the reverse order through the base class's doRollbackAction, so
 * one failed undo does not stop the rest. The collected failures are logged at the end.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.chassis.os.user.windows.IWindowsUserService;
import com._1c.chassis.os.user.windows.LsaAccountRight;
import com._1c.chassis.os.user.windows.UserGroup;
import com._1c.chassis.os.user.windows.UserInfo1;
import com._1c.installer.logic.impl.session.install.plan.InstallationErrorException;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.IUserParameters;
import com._1c.installer.logic.session.install.WindowsUserParameters;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;

/**
 * Creates or updates the product's Windows user: a service user in the Users and Performance Log Users groups with
 * the right to log on as a service. Each change is recorded, and the rollback undoes only those.
 */
class ManageWindowsProductUserStep extends ManageProductUserStep {

    /**
     * Groups are tried in this list order; only those that addUserToGroup reports as newly added
     * are recorded.
     */
    private static final List<UserGroup> GROUPS = List.of(UserGroup.USERS, UserGroup.PERFOMANCE_LOG_USERS);
    private static final LsaAccountRight SERVICE_LOGON_RIGHT = LsaAccountRight.SE_SERVICE_LOGON_NAME;

    private final WindowsUserParameters userParameters;
    private final IWindowsUserService userService;

    /**
     * Set only after createUser returns. When true, rollback deletes the account.
     */
    private volatile boolean userCreated;
    private final List<UserGroup> addedToGroups = new CopyOnWriteArrayList<>();
    private volatile boolean commentChanged;
    private volatile String previousComment;
    private volatile boolean rightAdded;

    ManageWindowsProductUserStep(String productId, WindowsUserParameters userParameters,
                                 IWindowsUserService userService, String productName) {
        super(productId, productName, userParameters);
        this.userParameters = userParameters;
        this.userService = userService;
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        String name = userParameters.getName();
        // The CREATE action makes a new user; any other action requires the user to already exist.
        if (userParameters.getAction() == IUserParameters.UserAction.CREATE) {
            // An existing user is refused, so the rollback never deletes an account this step did not make.
            if (userService.isUserExists(name)) {
                throw new InstallationErrorException(Messages.userAlreadyExists(name));
            }
            userService.createUser(UserInfo1.builder()
                    .setName(name)
                    .setComment(userParameters.getDescription())
                    .setPassword(userParameters.getPassword())
                    .build());
            userCreated = true;
            logger.info(Messages.userCreated(name));
        } else {
            // For an update, a missing user fails the step before any change is made, so rollback
            // has nothing to undo.
            if (!userService.isUserExists(name)) {
                throw new InstallationErrorException(Messages.userNotExists(name));
            }
        }

        for (UserGroup group : GROUPS) {
            // A false return means no membership was added, for example when the user is already a
            // member. Such a group is not recorded and is not removed on rollback.
            if (userService.addUserToGroup(name, group)) {
                addedToGroups.add(group);
            }
        }
        if (!addedToGroups.isEmpty()) {
            logger.info(Messages.userAddedToGroups(name, groupNames(addedToGroups)));
        }

        String description = userParameters.getDescription();
        // A newly created user already received the description as its comment in createUser, so
        // only an existing user's comment is compared. A null description leaves the comment
        // untouched.
        if (!userCreated && description != null) {
            String oldComment = userService.getUserComment(name);
            // Objects.equals handles a null old comment. For example, old null and description
            // "svc" differ, so null is saved and written back on rollback.
            if (!Objects.equals(oldComment, description)) {
                previousComment = oldComment;
                userService.updateUserComment(name, description);
                // Set only after the update succeeds, and previousComment is saved before the
                // update, so the flag never means a change without a saved old value.
                commentChanged = true;
                logger.info(Messages.userUpdated(name));
            }
        }

        // A false return means the right was not newly granted, so it is not recorded and an
        // existing right is kept on rollback.
        if (userService.addAccountRight(name, SERVICE_LOGON_RIGHT)) {
            rightAdded = true;
            logger.info(Messages.userAccountRightAdded(name, SERVICE_LOGON_RIGHT.name()));
        }
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        String name = userParameters.getName();
        // Undo runs in the reverse of apply order: the right, then the comment, then the groups,
        // with the user deleted last.
        if (rightAdded) {
            doRollbackAction(() -> {
                userService.removeAccountRight(name, SERVICE_LOGON_RIGHT);
                logger.info(Messages.userAccountRightRemoved(name, SERVICE_LOGON_RIGHT.name()));
            });
        }
        if (commentChanged) {
            doRollbackAction(() -> {
                userService.updateUserComment(name, previousComment);
                logger.info(Messages.userCommentRestored(name));
            });
        }
        for (UserGroup group : addedToGroups) {
            doRollbackAction(() -> {
                userService.removeUserFromGroup(name, group);
                logger.info(Messages.userRemovedFromGroups(name, group.name()));
            });
        }
        if (userCreated) {
            doRollbackAction(() -> {
                userService.deleteUser(name);
                logger.info(Messages.userDeleted(name));
            });
        }
        // The failures collected by doRollbackAction are logged here rather than thrown, so they
        // do not make this rollback fail.
        logRollbackExceptions();
    }

    private static String groupNames(List<UserGroup> groups) {
        // For example, [USERS, PERFOMANCE_LOG_USERS] gives "USERS, PERFOMANCE_LOG_USERS".
        return groups.stream().map(UserGroup::name).collect(Collectors.joining(", "));
    }
}
