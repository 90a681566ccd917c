/*
 * Fragment base that stores the hosting Activity in mActivity during onCreate for subclasses to
 * use.
 */
package tv.quaritix.android.appupdate.updateui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

public class BaseFragment extends Fragment
{
    protected Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }
}
