/*
 * Holds a pair of string key and value, set once in the constructor and only read afterwards.
 */
package com.zalvatra.safe.model;

public class TypeList {
    private String key;
    private String value;

    public TypeList(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
