/*
 * Shows a bubble-backed PopupWindow horizontally centred on an anchor view. It appears above the
 * anchor when the anchor's top lies below the px_500 threshold, and below the anchor otherwise.
 * The content is measured first so its size is known before it is placed. Before API N it is
 * placed relative to the anchor with showAsDropDown; from N onward it uses absolute coordinates
 * with showAtLocation.
 */
package com.zalmevik.miaboard.ui;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.miaboard.R;
import com.prilalio.doodle.utils.BoardLog;

public class JhkCommentFragment extends JhkWbFragment {

    private static final String TAG = "JhkCommentFragment";

    public JhkCommentFragment() {
        // Delegates with the inherited static sBundle, so a no-argument recreation uses whatever
        // bundle that field holds at the time.
        this(sBundle);
    }

    public JhkCommentFragment(Bundle bundle) {
        super(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected PopupWindow showPop(View contentView, int width, int height, View view) {
        PopupWindow pw = new PopupWindow(contentView, width, height);
        pw.setOutsideTouchable(true);
        // The width is fixed when positive and otherwise unspecified, as is the height, so the
        // content reports its natural size.
        contentView.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredWidth = width > 0 ? width : contentView.getMeasuredWidth();
        int measuredHeight = contentView.getMeasuredHeight();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        BoardLog.i(TAG, "showPop measuredWidth:" + ", popupWidth:" + measuredWidth + ", popupHeight:" + measuredHeight);

        Rect rectView = new Rect();
        view.getGlobalVisibleRect(rectView);
        //向上显示
        boolean bToTop = true;
        // The up or down choice also selects the matching bubble background, so the bubble's
        // pointer faces the anchor.
        bToTop = rectView.top > getRes().getDimensionPixelSize(R.dimen.px_500);
        contentView.setBackground(getRes().getDrawable(bToTop ? R.drawable.bg_center_bubble : R.drawable.bg_center_bubble_down));
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            // Drop-down offsets start from the anchor's bottom-left corner. Going up therefore
            // subtracts both the popup and anchor heights plus a dp_5 gap. For example, a 300 px
            // popup over a 100 px anchor shifts left by 100 px to stay centred.
            pw.showAsDropDown(view, -Math.abs(measuredWidth - viewWidth) / 2, bToTop ? -(measuredHeight + viewHeight) - getRes().getDimensionPixelSize(R.dimen.dp_5) : getRes().getDimensionPixelSize(R.dimen.dp_10));
        } else {
            // Uses the same placement in screen coordinates taken from the anchor's visible rect:
            // above means top minus the popup height minus dp_5, and below means top plus the
            // anchor height plus dp_10.
            pw.showAtLocation(view, Gravity.NO_GRAVITY, rectView.left - Math.abs(measuredWidth - viewWidth) / 2, bToTop ? rectView.top - measuredHeight - getRes().getDimensionPixelSize(R.dimen.dp_5) : rectView.top + viewHeight + getRes().getDimensionPixelSize(R.dimen.dp_10));
        }
        return pw;
    }
}
