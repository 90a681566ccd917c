/*
 * Placeholder tile that inflates item_poll_empty and shows one of three messages in tv_empty,
 * chosen by an int type. Each instance uses its hashCode as both view id and string tag, and
 * toString prints that id in hex.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;

import com.zalmevik.tv.videoconference.R;

public class PollEmptyWindow extends RelativeLayout {
    private static final String TAG = "PollEmptyWindow";
    private int mType;

    public String mTag;

    public PollEmptyWindow(Context context) {
        this(context, null, 0);
    }

    /**
     * setType runs after the chained constructor has inflated the layout, so tv_empty exists by
     * then.
     */
    public PollEmptyWindow(Context context, @Type int type) {
        this(context, null, 0);
        setType(type);
    }

    public PollEmptyWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PollEmptyWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_poll_empty, this);
        mTag = String.valueOf(hashCode());
        setId(hashCode());
    }

    /**
     * NA and any value outside the type set fall through to the not_set message.
     */
    public void setType(@Type int type) {
        int info;
        switch (type) {
            case Type.NO_ATTEND:
                info = R.string.no_attend;
                break;
            case Type.NO_SPEAKER:
                info = R.string.no_speaker;
                break;
            default:
                info = R.string.not_set;
                break;
        }
        TextView textView = findViewById(R.id.tv_empty);
        textView.setText(info);
    }

    /**
     * Lint-checked int constants accepted by setType and the typed constructor.
     */
    @IntDef({Type.NA, Type.NO_ATTEND, Type.NO_SPEAKER})
    public @interface Type {
        int NA = 0;
        int NO_ATTEND = 1;
        int NO_SPEAKER = 2;
    }

    @Override
    public String toString() {
        // An id of 255 prints as PollEmptyWindow-ff.
        return TAG + '-' + Integer.toHexString(getId());
    }
}
