// Stand-in for the installer's signature support: checks the signatures of a jar.
package com._1c.installer.sign;

import java.nio.file.Path;

public interface IJarSignaturesValidator {

    JarSignatureStatus validate(Path jar);
}
