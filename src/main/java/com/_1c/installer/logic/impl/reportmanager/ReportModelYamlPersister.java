package com._1c.installer.logic.impl.reportmanager;

/**
 * Stores report models as YAML.
 */
public class ReportModelYamlPersister {
}
