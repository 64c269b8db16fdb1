package com._1c.installer.logic.impl.session.host;

/**
 * The operating system users of the target host, as one session sees them.
 */
public class UserService {
}
