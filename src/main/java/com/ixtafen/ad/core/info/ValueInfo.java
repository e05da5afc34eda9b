/*
 * Holds one remote-config string, set at construction and returned unchanged by getString.
 */
package com.ixtafen.ad.core.info;

/** One remote-config value. */
public class ValueInfo {
    private final String value;

    public ValueInfo(String value) {
        this.value = value;
    }

    public String getString() {
        return value;
    }
}
