// Stand-in for the chassis OS library: checks names before they reach the OS.
package com._1c.chassis.os.user;

public interface IUserDataValidator {

    FieldValidationReport validateUserName(String userName);

    FieldValidationReport validateGroupName(String groupName);
}
