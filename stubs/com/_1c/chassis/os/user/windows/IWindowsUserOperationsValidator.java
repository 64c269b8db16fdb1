// Stand-in for the chassis OS library: says whether Windows user operations would succeed, without doing them.
package com._1c.chassis.os.user.windows;

import com._1c.chassis.os.user.OperationValidationReport;

import javax.annotation.Nullable;

public interface IWindowsUserOperationsValidator {

    OperationValidationReport createUser(UserInfo1 user);

    OperationValidationReport addUserToGroup(String userName, UserGroup group);

    OperationValidationReport updateUserComment(String userName, @Nullable String comment);

    OperationValidationReport addAccountRight(String userName, LsaAccountRight right);
}
