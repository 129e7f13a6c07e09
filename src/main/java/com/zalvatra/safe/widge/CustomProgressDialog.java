/*
 * Declares a class with no fields or methods.
 */
package com.zalvatra.safe.widge;

public class CustomProgressDialog {
}
