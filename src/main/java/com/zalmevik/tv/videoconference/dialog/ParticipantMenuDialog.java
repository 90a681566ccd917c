/*
 * Shows a vertical list of action buttons for one meeting participant, sized to the number of
 * actions, and hands clicks to a listener given at construction. refreshList stores the
 * participant and a copy of the action ids, sets the container height, and creates or refreshes
 * the adapter. It needs onCreate to have run first, because it uses the views found there. Each
 * row's FocusButton carries its action id as its tag and shares the one click listener, which
 * tells rows apart by that tag. The label comes from the id and the participant's current mic,
 * camera, role and admin state.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.layout.FocusButton;

import java.util.ArrayList;
import java.util.List;

public class ParticipantMenuDialog extends BaseMeetingDialog {

    private static final String TAG = "ParticipantMenuDialog";
    private RecyclerView mMenuRv;
    /**
     * Filled by copying, so later changes to the caller's list don't reach the adapter until
     * refreshList runs again.
     */
    private List<Integer> mMenu = new ArrayList<>();
    /**
     * Shared by every row; it receives the clicked FocusButton, whose tag holds the action id.
     */
    private View.OnClickListener mMenuClickListener;
    private Customer mMenuCustomer;
    private RelativeLayout mMenuRl;


    public ParticipantMenuDialog(@NonNull Context context, View.OnClickListener listener) {
        super(context, R.style.commonDialog);
        this.mMenuClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_participant_meun);

        initView();
    }

    private void initView() {
        mMenuRv = findViewById(R.id.rv_menu);
        mMenuRl = findViewById(R.id.layout_menu);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mMenuRv.setLayoutManager(linearLayoutManager);
    }


    public void refreshList(Customer customer, List<Integer> menu) {
        LogUtil.i(TAG, "refreshList,customer:", customer.getMeetingNickName(), "  menu", menu);
        mMenuCustomer = customer;
        mMenu.clear();
        mMenu.addAll(menu);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMenuRl.getLayoutParams();
        // Height is one px_100 dimension per action; three actions give three times px_100, so the
        // box fits the rows exactly.
        layoutParams.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px_100) * menu.size();
        mMenuRl.setLayoutParams(layoutParams);

        // The adapter is created on the first call and only notified on later calls.
        if (mMenuRv.getAdapter() == null) {
            ParticipantMenuDialog.ParticipantMenuAdapter adapter = new ParticipantMenuDialog.ParticipantMenuAdapter();
            mMenuRv.setAdapter(adapter);
        } else {
            mMenuRv.getAdapter().notifyDataSetChanged();
        }
    }

    public void requestFocus() {
        // Gives the list focus for remote-control navigation.
        mMenuRv.requestFocus();
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    class ParticipantMenuAdapter extends RecyclerView.Adapter<ParticipantMenuDialog.ParticipantMenuHolder> {

        ParticipantMenuAdapter() {
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public ParticipantMenuDialog.ParticipantMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_participant_menu, parent, false);
            return new ParticipantMenuDialog.ParticipantMenuHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ParticipantMenuDialog.ParticipantMenuHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mMenu.size();
        }

        @Override
        public long getItemId(int position) {
            // Position ids: row identity follows the index in mMenu.
            return position;
        }
    }

    class ParticipantMenuHolder extends RecyclerView.ViewHolder {

        FocusButton mButton;


        public ParticipantMenuHolder(@NonNull View itemView) {
            super(itemView);
            mButton = itemView.findViewById(R.id.fb_mute_title);
        }


        void onBind(int pos) {
            int menu = mMenu.get(pos);
            mButton.setTag(menu);
            mButton.setOnClickListener(mMenuClickListener);
            // Labels read mMenuCustomer at bind time, so they reflect the participant passed to
            // the latest refreshList.
            Customer customer = mMenuCustomer;
            LogUtil.i(TAG, "onBind,customer:", customer.getMeetingNickName(), "  menu", menu);
            switch (menu) {
                case ParticipantDialog.Menu.CHANGE_NAME:
                    mButton.setText(R.string.modify_name);
                    break;
                case ParticipantDialog.Menu.MIC:
                    // If the mic is on, the label offers to close it. For the local user with the
                    // mic off, it offers to apply when the user is an attendee, or is unauthorized
                    // while the conference model disallows opening the mic; otherwise it offers to
                    // open. Example: local, not an attendee, unauthorized, allowOpenMic false
                    // gives apply_type_audio. For other participants it offers to open.
                    if (customer.micOn()) {
                        mButton.setText(R.string.more_opt_close_mic);
                    } else if (customer.isLocalUser()) {
                        boolean needApply = customer.isAttendee()
                                || !customer.isAuthorized() && !getConferenceModel().allowOpenMic();
                        mButton.setText(needApply ? R.string.apply_type_audio : R.string.more_opt_open_mic_l);
                    } else {
                        mButton.setText(R.string.more_opt_open_mic);
                    }
                    break;
                case ParticipantDialog.Menu.CAMERA:
                    mButton.setText(customer.cameraOn() ? R.string.camera_close : R.string.camera_open);
                    break;
                case ParticipantDialog.Menu.SET_ADMIN:
                    // The label offers the opposite of the current state: an admin sees
                    // remove_manager, anyone else rights_manager.
                    mButton.setText(customer.isAdmin() ? R.string.remove_manager : R.string.rights_manager);
                    break;
                case ParticipantDialog.Menu.ENLARGE:
                    mButton.setText(R.string.rights_select_video);
                    break;
                case ParticipantDialog.Menu.CLOSE_ENLARGE:
                    mButton.setText(R.string.cancel_select_video);
                    break;
                case ParticipantDialog.Menu.ALL_ENLARGE:
                    mButton.setText(R.string.rights_focus_video);
                    break;
                case ParticipantDialog.Menu.CLOSE_ALL_ENLARGE:
                    mButton.setText(R.string.cancel_focus_video);
                    break;
                case ParticipantDialog.Menu.TRANSFER_HOST:
                    mButton.setText(R.string.rights_transfer);
                    break;
                case ParticipantDialog.Menu.SET_ATTENDEE:
                    // An attendee sees rights_guest, anyone else rights_attendee.
                    mButton.setText(customer.isAttendee() ? R.string.rights_guest : R.string.rights_attendee);
                    break;
                case ParticipantDialog.Menu.KICK_OUT:
                    mButton.setText(R.string.rights_exit);
                    break;
            }
        }

    }
}
