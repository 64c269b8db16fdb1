package com._1c.installer.logic.impl.session.gate.report;

/**
 * Reports the course of an installation session.
 */
public interface IReportingService {
}
