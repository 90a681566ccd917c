/*
 * Dialog for joining an EAP Wi-Fi network. The user picks an EAP method and a phase-2 method from
 * two dropdown lists, types a username and password, and submits them with the ScanResult the
 * caller set. Both choices are kept as indices into the two string tables (mEap, mPhase2), and the
 * dropdown lists hold indices rather than strings. Picking an EAP method resets phase 2, rebuilds
 * the phase list, and shows or hides the phase and password rows to match. setScanResult writes to
 * the views directly, so it needs onCreate to have run first.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SettingWifiEapDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = SettingWifiEapDialog.class.getSimpleName();

    /**
     * mEap and mEapList entries index this array, so reordering it changes which method each
     * stored index means.
     */
    public static final String mEpaStrings[] = {"PEAP", "TLS", "TTLS", "PWD", "SIM", "AKA", "AKA_PRIME", "WFA-UNAUTH-TLS"};
    /**
     * Phase-2 names indexed by mPhase2 and mPhaseList; index 0 ("NULL") is offered for every EAP
     * method.
     */
    public static final String mPhaseStrings[] = {"NULL", "PAP", "MSCHAP", "MSCHAPV2", "GTC", "SIM", "AKA", "AKA_PRIME"};

    private EditText mUserNameEt, mPasswdEt;
    private TextView mEapTv, mPhaseTv, mCancelBtn, mSubmitBtn, mPhaseTitleTv, mPasswordTitleTv, mShowPasswordTv;
    private FocusKeepRecyclerView mEapRv, mPhaseRv;
    private CheckBox mShowPasswordCb;
    private ImageView mEapIv, mPhaseIv;
    private ScanResult mScanResult;
    private RelativeLayout mEapLayout, mPhaseLayout;

    /**
     * Current selections as indices into mEpaStrings and mPhaseStrings; both start at 0 and go to
     * onSubmit unchanged.
     */
    private int mEap = 0, mPhase2 = 0;

    /**
     * Indices offered by each dropdown; the adapters read these lists live, so a list must be
     * rebuilt before notifyDataSetChanged.
     */
    List<Integer> mEapList = new ArrayList<>();
    List<Integer> mPhaseList = new ArrayList<>();

    public SettingWifiEapDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wifi_eap);
        initView();
    }

    private void initView() {

        mUserNameEt = findViewById(R.id.et_username);
        mPasswdEt = findViewById(R.id.et_password);
        mEapTv = findViewById(R.id.tv_eap);
        mPhaseTv = findViewById(R.id.tv_phase2);
        mPhaseTitleTv = findViewById(R.id.tv_title_phase);
        mPasswordTitleTv = findViewById(R.id.tv_title_password);
        mShowPasswordTv = findViewById(R.id.tv_show_password);

        mEapLayout = findViewById(R.id.rl_eap);
        mEapRv = findViewById(R.id.rv_eap);
        mPhaseLayout = findViewById(R.id.rl_phase);
        mPhaseRv = findViewById(R.id.rv_phase);
        mEapIv = findViewById(R.id.img_arrow_eap);
        mPhaseIv = findViewById(R.id.img_arrow_phase);
        mCancelBtn = findViewById(R.id.fb_cancel);
        mSubmitBtn = findViewById(R.id.fb_submit);
        mShowPasswordCb = findViewById(R.id.cb_show_password);

        mEapTv.setOnClickListener(this);
        mPhaseTv.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);

        // The labels come from the default indices, so the rows read PEAP and NULL before any
        // selection.
        mEapTv.setText(mEpaStrings[mEap]);
        mPhaseTv.setText(mPhaseStrings[mPhase2]);
        // On focus the background and arrow tint change, showing a D-pad user which row is active.
        mEapTv.setOnFocusChangeListener((v, hasFocus) -> {
            mEapTv.setBackgroundResource(hasFocus ? R.color.white : R.color.color_10_f1f1f1);
            mEapIv.setColorFilter(getColor(hasFocus ? R.color.color_047e8d : R.color.white));
        });
        mPhaseTv.setOnFocusChangeListener((v, hasFocus) -> {
            mPhaseTv.setBackgroundResource(hasFocus ? R.color.white : R.color.color_10_f1f1f1);
            mPhaseIv.setColorFilter(getColor(hasFocus ? R.color.color_047e8d : R.color.white));
        });

        // eap recycle view
        refreshEapList();
        mEapRv.setLayoutManager(new FocusLinearLayoutManager(getContext(), FocusLinearLayoutManager.VERTICAL, false));
        mEapRv.setCanFocusOutVertical(false);
        // true binds this adapter to mEapList and mEpaStrings; false binds it to mPhaseList and
        // mPhaseStrings.
        mEapRv.setAdapter(new TypeSelectAdapter(true));

        // phase recycle view
        refreshPhaseList();
        mPhaseRv.setLayoutManager(new FocusLinearLayoutManager(getContext(), FocusLinearLayoutManager.VERTICAL, false));
        mPhaseRv.setCanFocusOutVertical(false);
        mPhaseRv.setAdapter(new TypeSelectAdapter(false));

        mPasswdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit enables submit, with no length check.
                mSubmitBtn.setEnabled(true);
                mSubmitBtn.setFocusable(true);
            }
        });
        // Switching the transformation method shows or masks the typed password without changing
        // its text.
        mShowPasswordCb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPasswdEt.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        });
    }

    /**
     * Builds the phase-2 choices for the current EAP index: NULL always; MSCHAPV2 and GTC for PEAP
     * (0); PAP and MSCHAP for TTLS (2). Any other EAP index leaves only NULL. For example, mEap =
     * 2 gives [0, 1, 2].
     */
    private void refreshPhaseList() {
        mPhaseList.clear();

        mPhaseList.add(0);
        if (mEap == 0) {
            mPhaseList.add(3);
            mPhaseList.add(4);
        } else if (mEap == 2) {
            mPhaseList.add(1);
            mPhaseList.add(2);
        }
    }

    /**
     * Fixed menu order PEAP, TTLS, TLS, PWD (indices 0, 2, 1, 3); the other methods in mEpaStrings
     * are never offered, so mEap stays within 0..3.
     */
    private void refreshEapList() {
        mEapList.clear();

        mEapList.add(0);
        mEapList.add(2);
        mEapList.add(1);
        mEapList.add(3);
    }

    /**
     * Resets the form for a new network: it clears both fields, returns to PEAP with NULL phase 2,
     * rebuilds the phase list, collapses both dropdowns and shows the phase and password rows.
     * This is the same layout refreshPhaseLayout gives for PEAP.
     */
    public void setScanResult(ScanResult result) {
        mScanResult = result;
        mPasswdEt.setText("");
        mUserNameEt.setText("");
        mEap = 0;
        mPhase2 = 0;
        refreshPhaseList();
        mPhaseRv.getAdapter().notifyDataSetChanged();
        mEapTv.setText(mEpaStrings[mEap]);
        mPhaseTv.setText(mPhaseStrings[mPhase2]);

        mEapLayout.setVisibility(View.INVISIBLE);
        mPhaseLayout.setVisibility(View.INVISIBLE);
        // The arrows go back to 0 degrees, the rotation showTypeSelectLayout uses for a closed
        // list.
        mEapIv.setRotation(0);
        mPhaseIv.setRotation(0);

        showPassword(true);
        showPhase(true);
    }

    /**
     * Clears only the password; the network and the chosen methods stay as they are.
     */
    public void clear() {
        mPasswdEt.setText("");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.fb_cancel) {
            dismiss();

        } else if (id == R.id.fb_submit) {
            // Fields hidden for the chosen method still pass their current text; eap and phase2
            // are indices into the two string tables.
            onSubmit(mUserNameEt.getText().toString(), mPasswdEt.getText().toString(), mScanResult, mEap, mPhase2);

        } else if (id == R.id.tv_eap) {
            showTypeSelectLayout(true);

        } else if (id == R.id.tv_phase2) {
            showTypeSelectLayout(false);

        }
    }

    /**
     * Toggles one dropdown. A hidden list is shown with the drop-in animation and its arrow turned
     * 180 degrees; a visible one is hidden with the drop-out animation. Focus moves into the list
     * on open so the D-pad can pick an item, and back to the row's label on close so it does not
     * stay on an invisible view.
     */
    protected void showTypeSelectLayout(boolean isEap) {

        RelativeLayout layout = isEap ? mEapLayout : mPhaseLayout;
        ImageView iv = isEap ? mEapIv : mPhaseIv;
        boolean isShow = layout.getVisibility() != View.VISIBLE;
        layout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        layout.setAnimation(AnimationUtils.loadAnimation(getContext(), isShow ? R.anim.dropdown_in : R.anim.dropdown_out));
        iv.setRotation(isShow ? 180 : 0);

        if (isShow) {
            if (isEap) {
                mEapRv.requestFocus();
            } else {
                mPhaseRv.requestFocus();
            }
        } else {
            if (isEap) {
                mEapTv.requestFocus();
            } else {
                mPhaseTv.requestFocus();
            }
        }

    }

    /**
     * Back closes an open dropdown first, checking EAP before phase, and dismisses the dialog only
     * when neither is showing.
     */
    @Override
    public void onBackPressed() {
        if (mEapLayout.getVisibility() == View.VISIBLE) {
            showTypeSelectLayout(true);
        } else if (mPhaseLayout.getVisibility() == View.VISIBLE) {
            showTypeSelectLayout(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Row used by both dropdowns; the adapter's flag decides which list and which table it reads.
     */
    class HistoryHolder extends RecyclerView.ViewHolder {

        TextView mTypeTv;

        public HistoryHolder(@NonNull View itemView) {
            super(itemView);
            mTypeTv = itemView.findViewById(R.id.tv_history);
        }

        void onBind(int position, boolean isEap) {
            // The adapter position is mapped through the index list, so position 1 in the EAP list
            // yields index 2 and the text TTLS.
            int index = (isEap ? mEapList : mPhaseList).get(position);
            String text = isEap ? mEpaStrings[index] : mPhaseStrings[index];
            mTypeTv.setText(text);
            mTypeTv.setOnClickListener(v -> {
                if (isEap) {
                    mEapTv.setText(text);
                    mEap = index;
                    // Changing EAP must reset phase 2, because the old phase index may not be
                    // offered for the new method.
                    refreshPhaseLayout();
                } else {
                    mPhase2 = index;
                    mPhaseTv.setText(text);
                }
                // The list is open when an item is clicked, so this toggle closes it and returns
                // focus to the label.
                showTypeSelectLayout(isEap);
            });
        }
    }

    /**
     * Applies an EAP choice. Phase 2 goes back to NULL. PEAP (0) and TTLS (2) rebuild the phase
     * list and show both rows; PWD (3) hides phase 2 but keeps the password; TLS (1) hides both.
     * No other index can be picked from mEapList.
     */
    private void refreshPhaseLayout() {

        mPhase2 = 0;

        mPhaseTv.setText(mPhaseStrings[mPhase2]);

        switch (mEap) {
            case 0 :
            case 2:
                refreshPhaseList();
                mPhaseRv.getAdapter().notifyDataSetChanged();
                showPhase(true);
                showPassword(true);
                break;
            case 3:
                showPhase(false);
                showPassword(true);
                break;
            case 1:
                showPhase(false);
                showPassword(false);
                break;
        }
    }

    private void showPhase(boolean show) {

        // GONE removes these views from the layout as well as from sight.
        mPhaseTv.setVisibility(show ? View.VISIBLE : View.GONE);
        mPhaseIv.setVisibility(show ? View.VISIBLE : View.GONE);
        mPhaseTitleTv.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showPassword(boolean show) {

        mPasswdEt.setVisibility(show ? View.VISIBLE : View.GONE);
        mPasswordTitleTv.setVisibility(show ? View.VISIBLE : View.GONE);
        mShowPasswordTv.setVisibility(show ? View.VISIBLE : View.GONE);
        mShowPasswordCb.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    class TypeSelectAdapter extends RecyclerView.Adapter<HistoryHolder> {

        private boolean mIsEap;

        public TypeSelectAdapter(boolean isEap) {
            mIsEap = isEap;
        }

        @NonNull
        @Override
        public HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_history_meetingcode, parent, false);
            return new HistoryHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
            holder.onBind(position, mIsEap);
        }

        @Override
        public int getItemCount() {
            // The count comes from the live index list, so the next notifyDataSetChanged after
            // refreshPhaseList shows the new options.
            return (mIsEap ? mEapList : mPhaseList).size();
        }

    }

    @Override
    protected boolean showBack() {
        return true;
    }

    /**
     * Receives the form values on submit. The body here is empty and the click does not dismiss
     * the dialog, so any handling comes from an override.
     */
    public void onSubmit(String username, String passwd, ScanResult scanResult, int eap, int phase2) {

    }
}
