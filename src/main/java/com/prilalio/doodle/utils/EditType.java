/*
 * Integer constants naming whose edits apply: all, own, others', or none.
 */
package com.prilalio.doodle.utils;

public @interface EditType {

    int ALL = 0;
    int ME = 1;
    int OTHER = 2;
    int NONE = 3;
}
