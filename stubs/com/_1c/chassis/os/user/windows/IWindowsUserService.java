// Stand-in for the chassis OS library: Windows users, their groups and account rights.
package com._1c.chassis.os.user.windows;

import javax.annotation.Nullable;

public interface IWindowsUserService {

    IWindowsUserOperationsValidator getOperationsValidator();

    boolean isUserExists(String userName);

    void createUser(UserInfo1 user);

    void deleteUser(String userName);

    /**
     * @return true when the user was not in the group before
     */
    boolean addUserToGroup(String userName, UserGroup group);

    void removeUserFromGroup(String userName, UserGroup group);

    /**
     * @return true when the user did not have the right before
     */
    boolean addAccountRight(String userName, LsaAccountRight right);

    void removeAccountRight(String userName, LsaAccountRight right);

    @Nullable
    String getUserComment(String userName);

    void updateUserComment(String userName, @Nullable String comment);
}
