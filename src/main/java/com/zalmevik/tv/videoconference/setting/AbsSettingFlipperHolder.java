/*
 * Base view holder for a settings row whose value is picked from a fixed list of string resources
 * in a pop-up dialog. The constructor finds the row's views and switches the text to btn_text
 * colours when isXZTW() holds and a MeetingActivity is open. onBind(int) gets the model from
 * getSettingModel, fills the title and optional description, sizes or collapses the row, runs the
 * onBind(SettingModel) hook and sets the click and focus listeners. A click opens
 * OptionSelectDialog over showItem with mNowPos preselected, and the chosen index comes back
 * through selectOption, which stores it and shows the matching text.
 */
package com.zalmevik.tv.videoconference.setting;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalmevik.conference.rtc.RtcUtil;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.dialog.OptionSelectDialog;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.util.TvUtil;

public abstract class AbsSettingFlipperHolder extends AbsSettingHolder {
    /**
     * True when a MeetingActivity was found while the holder was built. It is read only once, so
     * it does not follow later changes. It picks both the text colours and the focus tint.
     */
    protected boolean mInMeeting;
    /**
     * String resource ids offered by the dialog. selectOption maps a chosen position to an id
     * through this array, so it must be filled before a choice arrives and every position must be
     * below its length. The OPTION_ arrays below are option lists of this shape.
     */
    protected int[] showItem;
    protected TextView mTitleTv;
    protected TextView mDescribeTv;
    protected TextView mContentTv;
    protected ImageView mRightIv;
    protected ConstraintLayout mRootView;
    /**
     * Index into showItem of the current choice. It is given to the dialog as the preselected
     * position and replaced by selectOption. It starts at 0, the first option.
     */
    protected int mNowPos = 0;
    /**
     * Each OPTION_ array lists string resource ids in display order, so a dialog position is also
     * an index here. For example, position 2 of OPTION_MUTE_MODE is more_than_mute.
     */
    public static final int[] OPTION_MUTE_MODE = new int[]{R.string.not_mute, R.string.mute_when_in, R.string.more_than_mute};
    public static final int[] OPTION_SHARE = new int[]{R.string.host_and_admin, R.string.all_customer};
    public static final int[] OPTION_ENTER_RANGE = new int[]{R.string.all_customer,R.string.organization_member};
    public static final int[] OPTION_HINT_IO = new int[]{R.string.host_and_admin,  R.string.host, R.string.admin, R.string.no_notice};
    public static final int[] OPTION_LANG = new int[]{R.string.language_system, R.string.language_simplified_chinese, R.string.language_english};
    public static final int[] OPTION_WALL_CHAR = new int[]{R.string.wall_char_none, R.string.wall_char_share1, R.string.wall_char_share2,
            R.string.wall_char_wall1, R.string.wall_char_wall2, R.string.wall_char_wall3, R.string.wall_char_wall4,
            R.string.wall_char_wall5, R.string.wall_char_wall6, R.string.wall_char_wall7, R.string.wall_char_wall8, R.string.wall_char_wall9};

    public AbsSettingFlipperHolder(@NonNull View itemView) {
        super(itemView);
        mTitleTv = itemView.findViewById(R.id.tv_title);
        mDescribeTv = itemView.findViewById(R.id.tv_describe);
        mContentTv = itemView.findViewById(R.id.tv_content);
        mRightIv = itemView.findViewById(R.id.iv_right);
        mRootView = itemView.findViewById(R.id.cl_text_parent);
        mInMeeting = AppExitManager.getInstance().find(MeetingActivity.class) != null;
        if (TvUtil.isXZTW() && mInMeeting) {
            Resources res = itemView.getContext().getResources();
            this.mTitleTv.setTextColor(res.getColorStateList(R.color.btn_text));
            this.mDescribeTv.setTextColor(res.getColorStateList(R.color.btn_text));
            this.mContentTv.setTextColor(res.getColorStateList(R.color.btn_text));
        }
    }

    @Override
    public void onBind(int offsetP) {
        // Subclasses must override getSettingModel, because the base version returns null and
        // model is dereferenced on the next line.
        SettingModel model = getSettingModel(offsetP);
        this.mTitleTv.setText(this.mContext.getString(model.title));
        // A describe of 0 means the row has no description resource. The description is then
        // hidden and the row takes the px_80 height instead of px_100.
        boolean describeFlag = 0 != model.describe;
        this.mDescribeTv.setText(describeFlag ? this.mContext.getString(model.describe) : "");
        this.mDescribeTv.setVisibility(describeFlag ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.mRootView.getLayoutParams();
        // Both branches set height and margins again because RecyclerView reuses holders, so
        // values left from a hidden row must not carry over into a visible one. Hidden rows get
        // zero height and zero margins so they leave no gap.
        if (!this.show(model)) {
            this.mRootView.setVisibility(View.GONE);
            params.height = 0;
            params.setMargins(0, 0, 0, 0);
        } else {
            this.mRootView.setVisibility(View.VISIBLE);
            params.height = this.mContext.getResources().getDimensionPixelOffset(describeFlag ? R.dimen.px_100 : R.dimen.px_80);
            params.setMargins(0, this.mContext.getResources().getDimensionPixelOffset(R.dimen.px_24), 0, 0);
        }

        this.mRootView.setLayoutParams(params);
        // The subclass hook runs after the shared layout work, so a subclass can fill mContentTv
        // before the listeners are set.
        this.onBind(model);
        // The listeners are replaced on every bind so that they capture this position's model and
        // not one from an earlier bind.
        this.mRootView.setOnClickListener((v) -> {
            this.showOptionSelectionDialog(model);
        });
        this.mRootView.setOnFocusChangeListener((v, hasFocus) -> {
            // The arrow tint is handled only when isXZTW() holds or the laser gray theme is off.
            // Under isXZTW() outside a meeting the focused tint is color_850000; every other
            // tinted case uses color_00697e.
            if (TvUtil.isXZTW() || !TvUtil.useLaserGrayTheme()) {
                if (hasFocus) {
                    int color = this.mRightIv.getResources().getColor(TvUtil.isXZTW() && !this.mInMeeting ? R.color.color_850000 : R.color.color_00697e);
                    this.mRightIv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                } else {
                    this.mRightIv.clearColorFilter();
                }
            }

            // The selected state follows focus in every theme, whether or not a tint was applied.
            this.mRightIv.setSelected(hasFocus);
        });
    }
    /**
     * Each click builds a new dialog seeded with showItem and mNowPos. Its listener sends the
     * choice back through selectOption, which subclasses can override.
     */
    protected void showOptionSelectionDialog(SettingModel item) {
        OptionSelectDialog dialog = new OptionSelectDialog(this.mRootView.getContext());
        dialog.setOptions(showItem, item, mNowPos);
        dialog.setLinListener((pos, listenedModel) -> {
            this.selectOption(pos, listenedModel);
        });

        dialog.show();
    }

    protected void selectOption(int pos, SettingModel listenedModel) {
        mNowPos = pos;
        int id = showItem[pos];
        // For the audioAlgSelect key, the text comes from RtcUtil.getAlgDesc(id) instead of using
        // id directly as a string resource.
        if ("audioAlgSelect".equals(listenedModel.key)) {
            this.mContentTv.setText(RtcUtil.getAlgDesc(id));
        } else {
            this.mContentTv.setText(id);
        }

    }

    /**
     * By default every row is shown. Subclasses override this to hide rows for some models, and
     * onBind then collapses those rows to zero height.
     */
    protected boolean show(SettingModel item) {
        return true;
    }

}
