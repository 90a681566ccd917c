/*
 * Lists the Binder transaction codes for a tile transition manager service, covering silo control,
 * activity stacks, surfaces, sessions and app state. Each code is the previous one plus 1,
 * starting at IBinder.FIRST_CALL_TRANSACTION. Caller and service must both use this list to agree
 * on which operation a call means.
 */
package com.fenmevik.system_server.library;

import android.os.IBinder;

public interface FenmevikTileTransitionManagerTransactionCode {
    /**
     * Evaluates to 1. Every later code is based on this one, so changing it moves all of them.
     */
    public static final int TRANSACTION_SET_SILO_INFO = IBinder.FIRST_CALL_TRANSACTION;
    public static final int TRANSACTION_LAUNCH_SILO = TRANSACTION_SET_SILO_INFO + 1;
    public static final int TRANSACTION_SWITCH_TO_SILO = TRANSACTION_LAUNCH_SILO + 1;
    public static final int TRANSACTION_SET_HOLD_ANIMATION_FINISH = TRANSACTION_SWITCH_TO_SILO + 1;
    public static final int TRANSACTION_UPDATE_SILO_PC_BLOCK_INFO =
            TRANSACTION_SET_HOLD_ANIMATION_FINISH +1;
    public static final int TRANSACTION_GET_SILO_NAME_FOR_SNAPSHOT =
            TRANSACTION_UPDATE_SILO_PC_BLOCK_INFO + 1;
    public static final int TRANSACTION_UPDATE_APPLICATION_LOCK_INFO =
            TRANSACTION_GET_SILO_NAME_FOR_SNAPSHOT + 1;
    public static final int TRANSACTION_TAKE_SCREENSHOT =
            TRANSACTION_UPDATE_APPLICATION_LOCK_INFO + 1;
    /**
     * Putting a new constant in the middle of the chain changes the number of every constant after
     * it. For example, TRANSACTION_TAKE_SCREENSHOT is now 8 and would become 9 if one were added
     * before it.
     */
    public static final int TRANSACTION_MOVE_ACTIVITY_STACK = TRANSACTION_TAKE_SCREENSHOT + 1;
    public static final int TRANSACTION_DELETE_ACTIVITY_STACK = TRANSACTION_MOVE_ACTIVITY_STACK + 1;
    public static final int TRANSACTION_CREATE_SURFACE = TRANSACTION_DELETE_ACTIVITY_STACK + 1;
    public static final int TRANSACTION_DESTROY_SURFACE = TRANSACTION_CREATE_SURFACE + 1;
    public static final int TRANSACTION_SET_ANIMATION_SCRIPT = TRANSACTION_DESTROY_SURFACE + 1;
    public static final int TRANSACTION_SHOW_SURFACE = TRANSACTION_SET_ANIMATION_SCRIPT + 1;
    public static final int TRANSACTION_HIDE_SURFACE = TRANSACTION_SHOW_SURFACE + 1;
    public static final int TRANSACTION_CREATE_SESSION = TRANSACTION_HIDE_SURFACE + 1;
    public static final int TRANSACTION_DESTROY_SESSION = TRANSACTION_CREATE_SESSION + 1;
    public static final int TRANSACTION_SET_APP_UPDATE_INFO = TRANSACTION_DESTROY_SESSION + 1;
    public static final int TRANSACTION_SET_SILENT_APP_INSTALLATION = TRANSACTION_SET_APP_UPDATE_INFO + 1;
    public static final int TRANSACTION_SET_NON_STACK_COMPONENT = TRANSACTION_SET_SILENT_APP_INSTALLATION  + 1;
    public static final int TRANSACTION_MIRACAST_SESSION_CONNECTED = TRANSACTION_SET_NON_STACK_COMPONENT  + 1;
    public static final int TRANSACTION_SET_TILE_WINDOW_LAYER = TRANSACTION_MIRACAST_SESSION_CONNECTED  + 1;
    public static final int TRANSACTION_REMOVE_APP = TRANSACTION_SET_TILE_WINDOW_LAYER  + 1;
    /**
     * This is the last of 24 codes and evaluates to 24. The constants are compile-time values, so
     * Java copies them into the calling classes, and callers must be recompiled after any change.
     */
    public static final int TRANSACTION_IS_APPLICATION_TOP_AND_DRAWN = TRANSACTION_REMOVE_APP + 1;
}
