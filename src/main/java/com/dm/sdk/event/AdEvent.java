/*
 * Holds an event's numeric type and its optional arguments.
 */
package com.dm.sdk.event;

public class AdEvent {
    public int type;
    public Object[] args;
    public AdEvent(int type, Object[] args) {
        this.type = type;
        this.args = args;
    }

    public Object[] getArgs() {
        // A null args gives an empty array, so callers can test its length without a null check.
        if (args == null) {
            return new Object[] {};
        }
        return args;
    }

    public int getType() {
        return type;
    }
}
