/*
 * Event carrying a target class name, an int type and an optional payload. Receivers such as
 * HomeActivity compare clazz with their own simple name and check type before acting; -1 means no
 * type.
 */
package com.qualalix.diamond.event;

public class EventCommon {

    public String clazz;
    public int type = -1;
    public Object data;

    public EventCommon(String clazz, int type, Object data) {
        this.clazz = clazz;
        this.type = type;
        this.data = data;
    }

    public EventCommon(String clazz, Object data) {
        this(clazz, -1, data);
    }

    public EventCommon(String clazz, int type) {
        this(clazz, type, null);
    }

    public EventCommon(String clazz) {
        this(clazz, -1);
    }
}
