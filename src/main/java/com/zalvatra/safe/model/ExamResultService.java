/*
 * Adds no members; everything it offers comes from CommonEntryDao.
 */
package com.zalvatra.safe.model;

public class ExamResultService extends CommonEntryDao {
}
