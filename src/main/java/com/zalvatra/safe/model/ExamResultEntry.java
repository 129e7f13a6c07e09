/*
 * Declares a class with no fields or methods.
 */
package com.zalvatra.safe.model;

public class ExamResultEntry {
}
