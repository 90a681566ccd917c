/*
 * Phone variant of the board fragment. It hides the flip row, calls enableDrag on the controller
 * with the more controller, and replaces the clear popup with a posted event. The controller
 * slides with the bottom bar unless the toolbar has been moved. Toolbar offsets live in static
 * fields, so isToolbarMoved reflects whatever any instance stored. Saving all boards first
 * requests storage write permission and calls the inherited save only once it is granted.
 */
package com.zalmevik.miaboard.ui;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.miaboard.R;
import com.zalmevik.miaboard.event.MBBtnEvent;
import com.zalmevik.miaboard.event.MBToastEvent;
import com.solnevia.doodleview.utils.BoardLog;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.ForwardScope;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class JhkCommentPhoneFragment extends JhkWbFragment {

    private static final String TAG = "JhkCommentPhoneFragment";

    private Context mContext;
    private ViewPropertyAnimator propertyAnimator;
    /**
     * These are static, so values persist across fragment instances. resetToolbarTranslate zeroes
     * only the X and Y offsets, not the MIN and MAX fields.
     */
    public static float TOOLBAR_TRANS_Y_MIN;
    public static float TOOLBAR_TRANS_Y;
    public static float TOOLBAR_TRANS_X;
    public static float TOOLBAR_TRANS_X_MIN;
    public static float TOOLBAR_TRANS_X_MAX;

    public JhkCommentPhoneFragment() {
    }

    public JhkCommentPhoneFragment(Bundle bundle) {
        super(bundle);
    }

    public static void resetToolbarTranslate() {
        TOOLBAR_TRANS_X = 0;
        TOOLBAR_TRANS_Y = 0;
    }

    public static boolean isToolbarMoved() {
        return TOOLBAR_TRANS_X != 0 || TOOLBAR_TRANS_Y != 0;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mFlipRl != null) {
            mFlipRl.setVisibility(View.GONE);
        }
        if (mController != null) {
            mController.setBackgroundResource(R.drawable.bg_fold_btn);
            mController.enableDrag(mMoreController);
        }
        // Cached here for animControllerWithBottomBar. Until this runs, dp88 is 0, and a show
        // slide would not move the controller.
        dp88 = getResources().getDimensionPixelSize(R.dimen.dp_88);
    }

    private int dp88;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void showClearPop() {
        // Instead of opening a popup, posts a CLEAR event on the default EventBus with clearType
        // DEFAULT and closeDirectly false.
        MBBtnEvent event = new MBBtnEvent(MBBtnEvent.Type.CLEAR);
        EventBus.getDefault().post(event);
    }

    public void animControllerWithBottomBar(boolean show) {
        // Cancelling first stops any running slide so the new target takes over. A moved toolbar
        // keeps its position, and the animation is skipped.
        if (propertyAnimator != null) propertyAnimator.cancel();
        if (isToolbarMoved()) {
            return;
        }
        if (mController == null) return;
        // With the bar shown, the controller drops by dp_88 over 200 ms; with the bar hidden, it
        // returns to 0.
        propertyAnimator = mController.animate().translationY(show ? dp88 : 0).setDuration(200);
        propertyAnimator.start();
    }

    private boolean mFirstShowRefuseDialog = true;

    @Override
    protected void saveAllBoard() {
        try {
            // Reset on each request so that the first permanent denial shows the settings dialog,
            // and any later denial in the same request only posts a toast.
            mFirstShowRefuseDialog = true;
            PermissionX.init(this).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onExplainRequestReason((scope, deniedList, beforeRequest) -> {
                        EventBus.getDefault().post(new MBToastEvent(mContext.getString(R.string.request_storage_must)));
                    }).onForwardToSettings((ForwardScope scope, List<String> deniedList) -> {
                        if (mFirstShowRefuseDialog) {
                            try {
                                scope.showForwardToSettingsDialog(deniedList, getString(R.string.request_storage_permission), getString(R.string.know));
                            } catch (Exception e) {
                                BoardLog.d(TAG, "showForwardToSettingsDialog error:" + e);
                            }
                        } else {
                            EventBus.getDefault().post(new MBToastEvent(mContext.getString(R.string.request_storage_must)));
                        }
                        mFirstShowRefuseDialog = false;
                    }).request((boolean allGranted, List<String> grantedList, List<String> deniedList) -> {
                        // Only a full grant saves; any denial ends the request without saving.
                        if (allGranted) {
                            super.saveAllBoard();
                        }
                    });
        } catch (Exception e) {
            BoardLog.d(TAG, "checkPermissions error:" + e);
        }
    }


    @Override
    public void onDestroy() {
        // Cancelled before destruction so the animator stops driving the controller view.
        if (propertyAnimator != null) propertyAnimator.cancel();
        super.onDestroy();
    }
}
