// Stand-in for the chassis OS library: Linux users and groups.
package com._1c.chassis.os.user.linux;

import com._1c.chassis.os.user.IUserDataValidator;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nullable;

public interface ILinuxUserService {

    ILinuxUserOperationsValidator getOperationsValidator();

    IUserDataValidator getDataValidator();

    boolean isUserExists(String user);

    void createUser(CreateUserParams params);

    void deleteUser(String user);

    /**
     * @return the groups the user was not in before and is in now
     */
    Set<String> addUserToGroups(String user, Collection<String> groups);

    void removeUserFromGroups(String user, Set<String> groups);

    Set<String> getUserGroups(String user);

    boolean isGroupExists(String group);

    void createGroup(CreateGroupParams params);

    void deleteGroup(String group);

    @Nullable
    String getUserComment(String user);

    void updateUserComment(String user, String comment);
}
