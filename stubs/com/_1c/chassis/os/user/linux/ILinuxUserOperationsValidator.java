// Stand-in for the chassis OS library: says whether Linux user operations would succeed, without doing them.
package com._1c.chassis.os.user.linux;

import com._1c.chassis.os.user.OperationValidationReport;

public interface ILinuxUserOperationsValidator {

    OperationValidationReport createUser(CreateUserParams params);

    OperationValidationReport updateUserComment(String userName, String comment);
}
