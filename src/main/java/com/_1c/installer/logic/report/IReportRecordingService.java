package com._1c.installer.logic.report;

/**
 * Records installation reports.
 */
public interface IReportRecordingService {
}
