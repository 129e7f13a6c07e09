/*
 * Declares a class with no fields or methods.
 */
package com.zalvatra.safe.util;

public class Xml_Operate_header {
}
