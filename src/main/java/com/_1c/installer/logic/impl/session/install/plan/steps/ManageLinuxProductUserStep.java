/*
 * Creates or updates a Linux system user for a product and reverses those changes on rollback. In
 * create mode, doApply fails if the user already exists; otherwise it creates any missing groups
 * and then creates the user. In update mode, it fails if the user does not exist; otherwise it
 * creates missing groups, adds the user to the additional groups and updates the comment. Fields
 * record what actually changed: whether the user was created, which groups were created, the
 * memberships returned by the service and the previous comment. doRollback reverses only those,
 * passes each undo through doRollbackAction and calls logRollbackExceptions last.
 */
package com._1c.installer.logic.impl.session.install.plan.steps;

import com._1c.chassis.os.user.linux.CreateGroupParams;
import com._1c.chassis.os.user.linux.CreateUserParams;
import com._1c.chassis.os.user.linux.ILinuxUserService;
import com._1c.installer.logic.impl.session.install.plan.InstallationErrorException;
import static com._1c.installer.logic.impl.session.install.plan.steps.IMessagesList.Messages;
import com._1c.installer.logic.session.install.IInstallationListener;
import com._1c.installer.logic.session.install.LinuxUserParameters;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ManageLinuxProductUserStep extends ManageProductUserStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(ManageLinuxProductUserStep.class);

    private final LinuxUserParameters linuxUserParameters;
    private final ILinuxUserService linuxUserService;

    /**
     * This is set only after createUser returns, which keeps rollback from deleting a user this
     * step did not make.
     */
    private boolean userCreated = false;
    /**
     * This holds only groups that did not exist before this step, and rollback deletes just these.
     */
    private final Set<String> createdGroups = new HashSet<>();
    /**
     * This is replaced by the set returned from addUserToGroups, and rollback removes the user
     * from that set.
     */
    private Set<String> addedToGroups = new HashSet<>();
    /**
     * This stays null unless updateComment actually changed the comment.
     */
    private String previousComment;

    ManageLinuxProductUserStep(String productId,
                               LinuxUserParameters linuxUserParameters,
                               ILinuxUserService linuxUserService,
                               String productName) {
        super(productId, productName, linuxUserParameters);
        this.linuxUserParameters = linuxUserParameters;
        this.linuxUserService = linuxUserService;
    }

    @Override
    protected void doApply(IInstallationListener listener) {
        if (linuxUserParameters.isCreate()) {
            if (linuxUserService.isUserExists(linuxUserParameters.getName())) {
                throw new InstallationErrorException(Messages.userAlreadyExists(linuxUserParameters.getName()));
            }
            // Example: the primary group "g" is missing, and the additional groups are "a"
            // (existing) and "b" (missing). createGroups records g and b, then the user is created
            // with those groups. Rollback deletes the user, then groups g and b.
            createGroups();
            CreateUserParams params = CreateUserParams.builder()
                    .setUsername(linuxUserParameters.getName())
                    .setComment(linuxUserParameters.getDescription())
                    .setPassword(linuxUserParameters.getPassword())
                    .setSystem(true)
                    .setCreateHome(true)
                    .setPrimaryGroup(linuxUserParameters.getPrimaryGroup())
                    .setAdditionalGroups(linuxUserParameters.getAdditionalGroups())
                    .build();
            linuxUserService.createUser(params);
            userCreated = true;
            LOGGER.info(Messages.userCreated(linuxUserParameters.getName()));
        } else if (linuxUserParameters.isUpdate()) {
            if (!linuxUserService.isUserExists(linuxUserParameters.getName())) {
                throw new InstallationErrorException(Messages.userNotExists(linuxUserParameters.getName()));
            }
            createGroups();
            if (!linuxUserParameters.getAdditionalGroups().isEmpty()) {
                addedToGroups = linuxUserService.addUserToGroups(
                        linuxUserParameters.getName(), linuxUserParameters.getAdditionalGroups());
                LOGGER.info(Messages.userAddedToGroups(
                        linuxUserParameters.getName(), String.join(", ", linuxUserParameters.getAdditionalGroups())));
            }
            if (linuxUserParameters.getDescription() != null) {
                updateComment();
            }
        }
    }

    @Override
    protected void doRollback(IInstallationListener listener) {
        if (linuxUserParameters.isCreate()) {
            // If apply threw because the user already existed, userCreated is still false, so that
            // user is never deleted here.
            if (userCreated && linuxUserService.isUserExists(linuxUserParameters.getName())) {
                doRollbackAction(() -> {
                    linuxUserService.deleteUser(linuxUserParameters.getName());
                    LOGGER.info(Messages.userDeleted(linuxUserParameters.getName()));
                });
            }
            // This runs after the user deletion, so a created group that was the user's primary
            // group is no longer attached to an existing user.
            deleteGroups();
        } else if (linuxUserParameters.isUpdate()) {
            if (!linuxUserParameters.getAdditionalGroups().isEmpty()) {
                doRollbackAction(() -> {
                    // This uses the set that addUserToGroups returned, not the requested list.
                    linuxUserService.removeUserFromGroups(linuxUserParameters.getName(), addedToGroups);
                    LOGGER.info(Messages.userRemovedFromGroups(
                            linuxUserParameters.getName(), String.join(", ", addedToGroups)));
                });
            }
            deleteGroups();

            if (linuxUserParameters.getDescription() != null) {
                rollbackComment();
            }
        }

        logRollbackExceptions();
    }

    private void deleteGroups() {
        createdGroups.forEach(g -> doRollbackAction(() -> deleteGroupIfExists(g)));
    }

    private void createGroups() {
        createGroupIfNotExists(linuxUserParameters.getPrimaryGroup());
        linuxUserParameters.getAdditionalGroups().forEach(this::createGroupIfNotExists);
    }

    /**
     * The existence check means a group already removed by other means does not fail the rollback.
     */
    private void deleteGroupIfExists(String group) {
        if (linuxUserService.isGroupExists(group)) {
            linuxUserService.deleteGroup(group);
            LOGGER.info(Messages.userGroupDeleted(group));
        }
    }

    private void createGroupIfNotExists(String group) {
        if (!linuxUserService.isGroupExists(group)) {
            linuxUserService.createGroup(CreateGroupParams.builder()
                    .setSystem(true)
                    .setGroup(group)
                    .build());
            createdGroups.add(group);
            LOGGER.info(Messages.userGroupCreated(group));
        }
    }

    private void updateComment() {
        String localPreviousComment = linuxUserService.getUserComment(linuxUserParameters.getName());
        // If the comments are equal, nothing changes and previousComment stays null, so rollback
        // leaves the comment alone.
        if (!Objects.equals(localPreviousComment, linuxUserParameters.getDescription())) {
            previousComment = localPreviousComment;
            linuxUserService.updateUserComment(linuxUserParameters.getName(), linuxUserParameters.getDescription());
            LOGGER.info(Messages.userUpdated(linuxUserParameters.getName()));
        }
    }

    private void rollbackComment() {
        doRollbackAction(() -> {
            // A null previousComment means either the comment was never changed here or the
            // service returned null for the old one. In both cases nothing is restored.
            if (previousComment != null) {
                linuxUserService.updateUserComment(linuxUserParameters.getName(), previousComment);
                LOGGER.info(Messages.userCommentRestored(linuxUserParameters.getName()));
            }
        });
    }
}
