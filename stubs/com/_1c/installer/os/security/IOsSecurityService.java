// Stand-in for the installer's OS security support: the privileges of this process.
package com._1c.installer.os.security;

public interface IOsSecurityService {

    boolean isRunAsAdministrator();
}
