// Stand-in for the installer's signature support: how a jar is signed.
package com._1c.installer.sign;

public enum JarSignatureStatus {
    SIGNED, UNSIGNED, INVALID
}
