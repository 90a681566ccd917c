package com.zalmevik.zalnovia.android.kit;

/**
 * Short forms of objects for the logs.
 */
public class StringUtil {
    /**
     * The simple class name and identity hash, e.g. "LocalStream@1b6d3586", or "null". Unlike
     * toString it never calls into the object.
     */
    public static String simplify(Object object) {
        if (object == null) {
            return "null";
        }
        return object.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(object));
    }
}
