package com._1c.installer.logic.impl.reportmanager;

import com._1c.installer.logic.impl.session.gate.report.IReportingService;
import com._1c.installer.logic.report.IReportProcessingService;
import com._1c.installer.logic.report.IReportRecordingService;

/**
 * Records, reports and processes installation reports.
 */
public class ReportManager implements IReportRecordingService, IReportingService, IReportProcessingService {
}
