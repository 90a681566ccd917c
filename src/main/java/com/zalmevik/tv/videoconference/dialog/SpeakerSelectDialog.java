/*
 * Lists audio output types as a menu and passes the chosen type to a listener. The dialog and its
 * adapter share one list of type codes. onCreate fills it to size the menu, and every show()
 * refills it so the adapter's count and rows match the current HDMI state. Each row turns its
 * stored type into text through AudioSettingController. On click it reports that type and closes
 * the menu.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.HdmiUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.AudioSettingController;

import java.util.ArrayList;
import java.util.List;

public class SpeakerSelectDialog extends BaseMeetingDialog {

  public SpeakerSelectDialog(@NonNull Context context) {
    super(context, R.style.commonDialog);
  }

  private RelativeLayout mMenuRl;

  private TextView mTitleTv;

  private RecyclerView mMenuRv;

  private TypeSelectListener mListener;

  /**
   * The same instance is cleared and refilled, never reassigned, so the adapter always reads the
   * latest entries.
   */
  private List<Integer> mSpeakerList = new ArrayList<>();

  /**
   * Row clicks do nothing until a listener is set here.
   */
  public void setLinListener(TypeSelectListener listener) {
    mListener = listener;
  }

  public interface TypeSelectListener {

    void onTypeSelected(int type);
  }

  @Override protected boolean showBack() {
    return true;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_mic_meun);
    initView();
  }

  @Override public void show() {
    super.show();
    // The entries follow the HDMI state each time the reused menu opens.
    getSpeakerList();
    // The refill changes the list in place, so the adapter must be told that every row may have
    // changed.
    mMenuRv.getAdapter().notifyDataSetChanged();
  }

  private void initView() {
    mMenuRv = findViewById(R.id.rv_menu);
    mMenuRl = findViewById(R.id.layout_menu);
    mTitleTv = findViewById(R.id.tv_title);

    mTitleTv.setText(R.string.audio_output_title);
    final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
    mMenuRv.setLayoutManager(linearLayoutManager);
    final MenuAdapter adapter = new MenuAdapter();
    mMenuRv.setAdapter(adapter);

    final RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) mMenuRl.getLayoutParams();
    // The menu height is set once here, at one px_100 row per entry. For example, three entries
    // give three px_100 rows without type 1, and four entries give four with it.
    layoutParams.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px_100)
        * getSpeakerList().size();
    mMenuRl.setLayoutParams(layoutParams);
  }

  /**
   * Rebuilt on every call from the HDMI state at that moment; the adapter reads the stored list so
   * its count and binds stay consistent. Order is 0, optional 1, then 2 and 3. When 1 is absent, positions shift,
   * so a row's type must come from this list, never from its position.
   */
  private List<Integer> getSpeakerList() {
    mSpeakerList.clear();
    mSpeakerList.add(0);
    // The second output is only offered on VHD (non-T) devices with HDMI 2 connected
    if (BaseUtil.isVhd() && !BaseUtil.isVhdT() && HdmiUtil.isVhdHdmi2Connect()) {
      mSpeakerList.add(1);
    }
    mSpeakerList.add(2);
    mSpeakerList.add(3);
    return mSpeakerList;
  }

  class MenuAdapter extends RecyclerView.Adapter<MenuHolder> {

    public MenuAdapter() {
      // Ids are row positions, so an id names a slot in the list rather than a speaker type.
      setHasStableIds(true);
    }

    @NonNull @Override public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      final View inflate =
          LayoutInflater.from(getContext()).inflate(R.layout.item_participant_menu, parent, false);
      return new MenuHolder(inflate);
    }

    @Override public void onBindViewHolder(@NonNull MenuHolder holder, int position) {
      holder.onBind(position);
    }

    @Override public int getItemCount() {
      return mSpeakerList.size();
    }

    @Override public long getItemId(int position) {
      return position;
    }
  }

  class MenuHolder extends RecyclerView.ViewHolder {

    FocusButton mButton;

    public MenuHolder(@NonNull View itemView) {
      super(itemView);
      mButton = itemView.findViewById(R.id.fb_mute_title);
    }

    void onBind(int position) {
      // The type is captured into the click lambda at bind time. A rebind after
      // notifyDataSetChanged replaces that lambda with the new value.
      final int type = mSpeakerList.get(position);
      mButton.setText(AudioSettingController.getSpeakerText(type));
      mButton.setOnClickListener(v -> {
        // With no listener set, a click neither reports the type nor closes the menu.
        if (mListener != null) {
          mListener.onTypeSelected(type);
          dismiss();
        }
      });
    }
  }
}
