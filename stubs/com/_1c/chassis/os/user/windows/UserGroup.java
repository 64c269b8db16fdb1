// Stand-in for the chassis OS library: the Windows built-in groups a service user joins.
package com._1c.chassis.os.user.windows;

public enum UserGroup {
    USERS, PERFOMANCE_LOG_USERS
}
