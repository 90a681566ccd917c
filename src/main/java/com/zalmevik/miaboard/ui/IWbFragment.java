/*
 * Lets a caller close the implementer, passing a restoreWb flag.
 */
package com.zalmevik.miaboard.ui;

public interface IWbFragment {
     void close(boolean restoreWb);
}
