/*
 * Gives access to the shared task helper of com.prilalio.doodle.utils without creating any state
 * here.
 */
package com.solnevia.doodleview.utils;

/**
 * 任务助手: 与 com.prilalio.doodle.utils.TaskHelper 共用同一个线程池与主线程Handler
 */
public final class TaskHelper {

    /**
     * Private constructor: the class is only a static accessor.
     */
    private TaskHelper() {
    }

    /**
     * Returns the library's helper on each call, so work sent through either class uses the same
     * executor.
     */
    public static com.prilalio.doodle.utils.TaskHelper get() {
        return com.prilalio.doodle.utils.TaskHelper.get();
    }
}
