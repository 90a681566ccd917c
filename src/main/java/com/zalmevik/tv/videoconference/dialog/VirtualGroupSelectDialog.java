/*
 * Lets the user choose between two virtual scene groups shown as logo cards inside a
 * MeetingActivity. The first two entries of sortedLogos give each card its image. Each entry's key
 * is stored as the tag of that card's select indicator. Card clicks move the selection, and
 * confirm passes the selected key to onSelect before closing.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.img.ImgUtil;
import com.zalmevik.conference.vr.VirtualSceneData;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.layout.FocusButton;

public class VirtualGroupSelectDialog extends BaseMeetingDialog implements View.OnClickListener {

  private static final String TAG = "VirtualGroupSelectDialog";
  private VirtualSceneData mData;
  private RelativeLayout mCard1, mCard2;
  private ImageView mIvSelect1, mIvSelect2;
  private FocusButton mConfirmBtn;
  private MeetingActivity meetingActivity;

  public VirtualGroupSelectDialog(@NonNull Context context, VirtualSceneData data) {
    super(context, R.style.commonDialog);
    // With any other context the dialog closes at once and mData and meetingActivity stay unset.
    if (!(context instanceof MeetingActivity)) {
      dismiss();
      return;
    }
    meetingActivity = (MeetingActivity) context;
    mData = data;
  }

  /**
   * Back presses are consumed without closing the dialog.
   */
  @Override public void onBackPressed() {

  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_vr_group_select);
    mCard1 = findViewById(R.id.rl_group_1);
    mIvSelect1 = findViewById(R.id.iv_select_1);
    // sortedLogos must hold at least two entries. Index 0 fills the first card and index 1 the
    // second, each loading into the card's first child view.
    ImgUtil.load(getContext(), mData.sortedLogos.valueAt(0).url, (ImageView) mCard1.getChildAt(0), 0);
    // This tag is cast to String on confirm, so the keys must be Strings.
    mIvSelect1.setTag(mData.sortedLogos.keyAt(0));
    mCard2 = findViewById(R.id.rl_group_2);
    mIvSelect2 = findViewById(R.id.iv_select_2);
    ImgUtil.load(getContext(), mData.sortedLogos.valueAt(1).url, (ImageView) mCard2.getChildAt(0), 0);
    mIvSelect2.setTag(mData.sortedLogos.keyAt(1));
    mConfirmBtn = findViewById(R.id.fb_confirm);

    // The first card starts selected. Confirm reads this selected flag, not the icon.
    mIvSelect1.setSelected(true);
    mCard1.setOnClickListener(this);
    mCard2.setOnClickListener(this);
    mConfirmBtn.setOnClickListener(this);
  }

  public void onSelect(String id) {
  }

  @Override public void onClick(View v) {
    final int id = v.getId();
    LogUtil.i(TAG, "onClick:", v);
    // Each card click selects that card and deselects the other, updating both flag and icon, so
    // exactly one card stays selected.
    if (id == R.id.rl_group_1) {
      mIvSelect2.setSelected(false);
      mIvSelect2.setImageResource(R.drawable.ic_logo_unselect);
      mIvSelect1.setSelected(true);
      mIvSelect1.setImageResource(R.drawable.ic_logo_select);
    } else if (id == R.id.rl_group_2) {
      mIvSelect1.setSelected(false);
      mIvSelect1.setImageResource(R.drawable.ic_logo_unselect);
      mIvSelect2.setSelected(true);
      mIvSelect2.setImageResource(R.drawable.ic_logo_select);
    } else if (id == R.id.fb_confirm) {
      String select;
      // The first card's key is used whenever the second card is not selected.
      if (mIvSelect2.isSelected()) {
        select = (String) mIvSelect2.getTag();
      } else {
        select = (String) mIvSelect1.getTag();
      }
      onSelect(select);
      LogUtil.i(TAG, "onSelect:", select);
      dismiss();
    }
  }

  @Override public void dismiss() {
    super.dismiss();
  }
}
