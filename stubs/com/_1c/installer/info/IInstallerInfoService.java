// Stand-in for the installer's information service: the running installer's version and architecture.
package com._1c.installer.info;

import com._1c.chassis.gears.versions.SemanticVersion;
import com._1c.packaging.model.shared.Architecture;

public interface IInstallerInfoService {

    SemanticVersion getVersion();

    Architecture getArch();
}
