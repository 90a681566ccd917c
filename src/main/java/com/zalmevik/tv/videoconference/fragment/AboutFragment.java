/*
 * Shows an about screen with the product name, the installed or newest version, an update-check
 * button and two buttons that open agreement pages. onCreateView inflates the layout, binds the
 * views into fields, picks the name string from the TvUtil variant checks, wires clicks to onClick
 * and then calls initView. initView compares the newest version code from CheckUpdateUtil with the
 * installed code to choose both the button label and the version text, and hides most controls
 * when TvUtil.isXZTW() is true. A hidden tap counter on the logo opens DebugSettingDialog on every
 * tenth tap.
 */
package com.zalmevik.tv.videoconference.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.AgreementActivity;
import com.zalmevik.tv.videoconference.dialog.DebugSettingDialog;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.util.CheckUpdateUtil;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;

public class AboutFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "AboutFragment";
    FocusButton mVersionCheckFb;
    FocusButton mServiceFb;
    FocusButton mPrivacyFb;
    String mVersionName;
    TextView mVersionCodeTv;
    ImageView mLogoIv;
    /**
     * Logo tap count; it is reset only when it reaches 10, not when the view is recreated, so taps
     * carry over for the life of this fragment instance.
     */
    private int mClickCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View populate = inflater.inflate(R.layout.fragment_about, container, false);
        mVersionCodeTv = populate.findViewById(R.id.tv_version_code);
        mVersionCheckFb = populate.findViewById(R.id.fb_version_checking);
        mServiceFb = populate.findViewById(R.id.fb_service);
        mPrivacyFb = populate.findViewById(R.id.fb_privicy);
        mLogoIv = populate.findViewById(R.id.iv_logo);

        boolean isTW = TvUtil.isXZTW();
        String jumeet = getString(R.string.ju_meet);
        // The isXZTW check comes first, so it wins when both variant checks are true.
        if (isTW) {
            jumeet = getString(R.string.ju_meet_xztw);
        } else if (TvUtil.isZigongPolice()) {
            jumeet = getString(R.string.ju_meet_zigong);
        }
        TextView nameTv = populate.findViewById(R.id.tv_name);
        nameTv.setText(jumeet);

        mVersionCheckFb.setOnClickListener(this);
        mServiceFb.setOnClickListener(this);
        mPrivacyFb.setOnClickListener(this);
        // Must run after the findViewById calls above, because initView reads the button and text
        // fields they fill.
        initView(populate);

        // Ten taps on the logo open the debug settings
        mLogoIv.setOnClickListener(v -> {
            mClickCount++;
            // Equality plus reset makes the dialog open on taps 10, 20, 30 and so on, never
            // between them.
            if (mClickCount == 10) {
                mClickCount = 0;
                DebugSettingDialog dialog=new DebugSettingDialog(getActivity());
                dialog.show();
            }
        });
        return populate;
    }

    private void initView(View view) {
        mVersionName = BaseUtil.getVersionName();
        long currentCode = Long.valueOf(BaseUtil.getVersionCode());
        String newestName = CheckUpdateUtil.getNewVersion();
        long newestCode = CheckUpdateUtil.getNewVersionCode();
        LogUtil.i(TAG, "check version, current:", mVersionName, ", newest:", newestName);
        // A newest code of 0 counts as up to date; for example newest 120 against installed 118 is
        // not latest, so the button shows the upgrade label and the text shows the newest name.
        boolean isLatest = newestCode == 0 || newestCode <= currentCode;
        mVersionCheckFb.setText(isLatest ? R.string.version_checking : R.string.upgrade_version);
        mVersionCodeTv.setText(getContext().getString(
                isLatest ? R.string.now_version : R.string.new_version_code,
                isLatest ? mVersionName : newestName));
        // The name text was set in onCreateView but is hidden here along with the buttons and
        // contact line.
        if(TvUtil.isXZTW()){
            mServiceFb.setVisibility(View.GONE);
            mPrivacyFb.setVisibility(View.GONE);
            mVersionCheckFb.setVisibility(View.GONE);
            view.findViewById(R.id.tv_contact).setVisibility(View.GONE);
            view.findViewById(R.id.tv_name).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_version_checking:
                // Without a network the update check is skipped and only a toast is shown.
                if (!NetworkUtil.isNetWorkAvailable()) {
                    ToastUtil.showTV(R.string.network_disconnect);
                    return;
                }
                String newestName = CheckUpdateUtil.getNewVersion();
                LogUtil.i(TAG, "check version, current:", mVersionName, ", newest:",
                        newestName);

                CheckUpdateUtil.checkUpdateByButtonClick(getActivity());
                break;
            case R.id.fb_service: {
                Intent intent = new Intent(getContext(), AgreementActivity.class);
                // Both agreement buttons open the same activity; only the mode extra (1 here, 2
                // below) tells them apart.
                intent.putExtra("mode", 1);
                startActivity(intent);
                break;
            }
            case R.id.fb_privicy: {
                Intent intent = new Intent(getContext(), AgreementActivity.class);
                intent.putExtra("mode", 2);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }
}
