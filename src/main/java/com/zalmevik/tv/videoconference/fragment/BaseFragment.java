/*
 * Base fragment adding a getColor helper that resolves through the attached context.
 */
package com.zalmevik.tv.videoconference.fragment;

import androidx.annotation.ColorRes;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public int getColor(@ColorRes int colorId) {
        return getContext().getResources().getColor(colorId);
    }
}
