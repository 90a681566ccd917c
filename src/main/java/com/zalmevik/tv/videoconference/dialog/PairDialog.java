/*
 * Displays this device's pairing code, or the paired remote device with an unpair button, using
 * data that PairManager holds and fetches. show registers the dialog on the EventBus and calls
 * refreshData, which first paints cached state and then asks PairManager for a code. That callback
 * either draws the new code and joins, or, when the code is unchanged, goes through onPairJoin to
 * reload the pair relation and join. Pair events delivered on the main thread rerun the same path,
 * and dismiss unregisters. View updates are posted to a view so they run on the UI thread, and
 * showUI picks the code or message layout by whether mPairDevice is set.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.SettingTvActivity;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PairDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "PairDialog";
    private TextView mDeviceNameTv;
    private TextView mDeviceIdTv;
    private TextView mPairTimeTv;
    private FocusButton mRemovePairFb;
    private RelativeLayout mCodeLayout;
    private LinearLayout mMessageLayout;
    private SettingTvActivity mActivity;
    /**
     * True while a getPairCode request is outstanding, so repeated refreshData calls don't start a
     * second one; the flag is cleared at the start of that request's callback.
     */
    private boolean mIsGetPairCode;
    private Parameter.PairCodeInfo mPairCode;
    private Parameter.PairRelationInfo mPairRelation;
    private Parameter.PairDevice mPairDevice;
    private LinearLayout mCodeLl;
    private LinearLayout mCodeLl2;

    public PairDialog(@NonNull SettingTvActivity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pair);
        initView();
    }

    @Override
    public void show() {
        super.show();
        refreshData();
        LogUtil.i(TAG, "show register");
        // The check keeps repeated show calls from registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void dismiss() {
        // The loading dialog is closed first so it is not left on screen after this dialog goes.
        dismissLoadingDialog();
        super.dismiss();
        LogUtil.i(TAG, "dismiss unregister");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    private void initView() {
        mCodeLayout = findViewById(R.id.layout_pair_code);
        mMessageLayout = findViewById(R.id.layout_pair_message);
        mCodeLl = findViewById(R.id.layout_code);
        mCodeLl2 = findViewById(R.id.layout_code2);
        mDeviceNameTv = findViewById(R.id.tv_device_name);
        mDeviceIdTv = findViewById(R.id.tv_device_id);
        mPairTimeTv = findViewById(R.id.tv_pair_time);
        mRemovePairFb = findViewById(R.id.btn_remove_pair);
        mRemovePairFb.setOnClickListener(this);
    }

    @SuppressWarnings("ConstantConditions")
    public void refreshData() {
        mPairCode = PairManager.getPairInfo();
        mPairRelation = PairManager.getPairRelation();
        mPairDevice = PairManager.getPairRemoteDevice();
        // Cached state decides the first paint: with no code, both layouts are hidden and loading
        // is shown; a known remote device shows device details; otherwise the code digits are
        // shown.
        final boolean noPairCode = mPairCode == null || TextUtils.isEmpty(mPairCode.pairCode);
        if (noPairCode) {
            mCodeLayout.setVisibility(View.GONE);
            mMessageLayout.setVisibility(View.GONE);
            showLoadingDialog();
        } else if (mPairDevice != null) {
            setPairDeviceUI();
        } else if (mPairCode != null) {
            mCodeLayout.setVisibility(View.VISIBLE);
            setPairCodeUI(mPairCode.pairCode);
        }
        // Kept for the callback, where a fresh code equal to this one means the pairing still
        // stands.
        String oldCode = noPairCode ? null : mPairCode.pairCode;
        LogUtil.i(TAG, "refreshData, new:", noPairCode, ", old:", oldCode, ", mIsGetPairCode:", mIsGetPairCode);
        if (!mIsGetPairCode) {
            // When offline, no request is made and the network error prompt is shown; answering
            // that prompt dismisses this dialog.
            if (NetworkUtil.notConnected()) {
                showNetInvalid();
                return;
            }
            mIsGetPairCode = true;
            PairManager.getPairCode(noPairCode, pairCodeInfo -> {
                mIsGetPairCode = false;
                if (pairCodeInfo == null) {
                    showUI();
                    return;
                }
                int code = pairCodeInfo.result;
                // Any non-zero result ends with showUI so the loading dialog closes. Codes that
                // PairManager.isNetInvalidCode accepts also get the retry prompt, and 10000 gets
                // the error_1 toast.
                if (code != 0) {
                    if (PairManager.isNetInvalidCode(code)) {
                        showNetInvalid();
                    } else if (code == 10000) {
                        ToastUtil.showTV(R.string.error_1);
                    }
                    showUI();
                    return;
                }
                mPairCode = pairCodeInfo;
                // If cached "1234" comes back as "1234", the pairing is treated as intact, and
                // onPairJoin(null) reloads the relation and joins. If "5678" comes back, the
                // remote device is cleared, the new code is drawn and joined.
                if (!TextUtils.isEmpty(oldCode) && TextUtils.equals(oldCode, pairCodeInfo.pairCode)) {
                    onPairJoin(null);
                } else {
                    LogUtil.i(TAG, "refreshData, back to pair:", pairCodeInfo.pairCode);
                    mPairDevice = null;
                    setPairCodeUI(pairCodeInfo.pairCode);
                    showUI();
                    PairManager.get().join(pairCodeInfo);
                }
            });
        }
    }

    private void showNetInvalid() {
        // Posting to the decor view queues the prompt on the UI thread after the current work.
        getWindow().getDecorView().post(() -> {
            mActivity.showRemindDialog(getContext().getString(R.string.net_error_retry), false, b -> dismiss());
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("ConstantConditions")
    public void onPairJoin(PairManager.PairDeviceEvent event) {
        // With no code to query, the only action is closing the loading dialog.
        if (mPairCode == null) {
            dismissLoadingDialog();
            return;
        }
        // A null event is the internal call from refreshData, and a join event also reloads the
        // relation. Any other event reruns refreshData to fetch a code again.
        if (event == null || event.join) {
            PairManager.getPairRelation(mPairCode.pairCode, info -> {
                if (info != null && info.result == 0) {
                    mPairRelation = info;
                    mPairDevice = PairManager.getPairRemoteDevice();
                    setPairDeviceUI();
                    // Only the internal path joins here, after the relation is known; event-driven
                    // calls skip the join.
                    if (event == null) {
                        PairManager.get().join(mPairCode);
                    }
                }
            });
        } else {
            refreshData();
        }
    }

    /**
     * Clears only this dialog's copies; refreshData reads fresh values from PairManager again.
     */
    private void resetPair() {
        mPairCode = null;
        mPairDevice = null;
        mPairRelation = null;
    }

    private void showUI() {
        mDeviceNameTv.post(() -> {
            // A set mPairDevice shows the device message layout and null shows the code layout;
            // the loading dialog closes either way.
            final boolean isPair = mPairDevice != null;
            mCodeLayout.setVisibility(isPair ? View.GONE : View.VISIBLE);
            mMessageLayout.setVisibility(isPair ? View.VISIBLE : View.GONE);
            dismissLoadingDialog();
        });

    }

    private void setPairCodeUI(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mDeviceNameTv.post(() -> {
            // Writes one character per child TextView, so the code needs at least as many
            // characters as mCodeLl has children. With "1234" and four children, child 0 gets "1"
            // and child 3 gets "4".
            for (int i = 0; i < mCodeLl.getChildCount(); i++) {
                TextView textView = (TextView) mCodeLl.getChildAt(i);
                textView.setText(text.substring(i, i + 1));
            }
        });

    }

    private void setPairDeviceUI() {
        mDeviceNameTv.post(() -> {
            Parameter.PairDevice[] devices = mPairRelation.devices;
            Parameter.PairDevice device = null;
            // The remote device is the first entry whose id differs from BaseUtil.getDeviceId().
            // If every entry is this device, mPairDevice becomes null and the code view is shown
            // instead.
            for (Parameter.PairDevice pairDevice : devices) {
                if (!TextUtils.equals(pairDevice.deviceId, BaseUtil.getDeviceId())) {
                    device = pairDevice;
                    break;
                }
            }
            mPairDevice = device;
            if (mPairCode != null) {
                if (mPairDevice != null) {
                    // The second digit row repeats the code beside the device details, one
                    // character per child.
                    for (int i = 0; i < mCodeLl2.getChildCount(); i++) {
                        TextView textView = (TextView) mCodeLl2.getChildAt(i);
                        textView.setText(mPairCode.pairCode.substring(i, i + 1));
                    }
                    mDeviceNameTv.setText(getContext().getString(R.string.device_name, device.deviceName));
                    mDeviceIdTv.setText(getContext().getString(R.string.device_id, device.deviceId));
                    mPairTimeTv.setText(getContext().getString(R.string.pair_time, TimeUtil.stampToDate(mPairRelation.pairTime)));
                    // Focus moves to the unpair button so the remote can act on it at once.
                    mRemovePairFb.requestFocus();
                } else {
                    setPairCodeUI(mPairCode.pairCode);
                }
            }
            showUI();
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_remove_pair) {
            mActivity.showPrivateRemindDialog(R.string.remove_pair_remind, R.string.remove_pair, R.string.cancel, true, sure -> {
                if (sure) {
                    // An empty code has nothing to remove, so the dialog just closes.
                    if (!TextUtils.isEmpty(mPairCode.pairCode)) {
                        showLoadingDialog();
                        PairManager.removePairCode(mPairCode.pairCode, code -> {
                            if (code == 0) {
                                ToastUtil.showTV(R.string.remove_pair_success);
                            }
                            // State is reset whatever the result, and refreshData runs on the UI
                            // thread through TaskService because it touches views.
                            resetPair();
                            dismissLoadingDialog();
                            TaskService.getInstance().runOnUiThread(this::refreshData);
                        });
                    } else {
                        dismiss();
                    }
                }
            });
        }
    }
}
