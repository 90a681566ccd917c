/*
 * Lifecycle hooks for an activity helper; every default is empty, so implementers override only
 * what they need.
 */
package com.zalmevik.tv.videoconference.business;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public interface IActivityBusiness {
    default void onCreate(FragmentActivity activity) { }

    default void onResume() { }

    default void onPause() { }

    default void onStop() { }

    default void onDestroy() { }

    default void setFragment( Fragment fragment ) { }
}
