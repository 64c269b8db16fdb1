// Stand-in for the chassis OS library: the Windows account rights a service user gets.
package com._1c.chassis.os.user.windows;

public enum LsaAccountRight {
    SE_SERVICE_LOGON_NAME
}
