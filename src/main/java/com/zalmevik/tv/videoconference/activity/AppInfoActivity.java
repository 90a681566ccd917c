/*
 * Lists every launcher activity installed on the device in a three-column grid and opens the
 * chosen app. On each onResume, resolveMainApp queries the package manager for MAIN/LAUNCHER
 * activities, replaces mAppList and tells the adapter to redraw. Apps installed or removed while
 * the page was hidden therefore show up on return. Each holder looks up its package's icon, label
 * and version when bound. On click it asks the package manager for that package's launch intent
 * and starts it from the application object.
 */
package com.zalmevik.tv.videoconference.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class AppInfoActivity extends BaseTvActivity {
    private static final String TAG = "AppInfoActivity";
    /**
     * Backing list for the adapter. It is only cleared and refilled in place, so the adapter keeps
     * reading the same list.
     */
    private final List<ResolveInfo> mAppList = new ArrayList<>();

    private RecyclerView mRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView in onCreate has already set mRv's adapter, so getAdapter() inside
        // resolveMainApp is not null.
        resolveMainApp();
    }

    public void initView() {
        mRv = (RecyclerView) findViewById(R.id.rv_app);
        // Three columns. With the offsets below, each item has px_10 on every side, so neighbours
        // sit 2 × px_10 apart.
        mRv.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));
        // Children get focus first; the RecyclerView itself takes focus only when no child wants
        // it.
        mRv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        AppInfoAdapter mAdapter = new AppInfoAdapter();
        mRv.setAdapter(mAdapter);

        int padding = getResources().getDimensionPixelOffset(R.dimen.px_10);
        mRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = padding;
                outRect.bottom = padding;
                outRect.left = padding;
                outRect.right = padding;
            }
        });
    }

    private void resolveMainApp() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // An app with several launcher activities appears once per activity. Each of those entries
        // opens the same package launch intent.
        List<ResolveInfo> targets = getPackageManager().queryIntentActivities(intent, 0);
        mAppList.clear();
        mAppList.addAll(targets);
        mRv.getAdapter().notifyDataSetChanged();
    }

    static class AppInfoHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvVersion;
        TextView tvPkg;
        ResolveInfo mInfo;
        String mPkg;

        AppInfoHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvVersion = itemView.findViewById(R.id.tv_version);
            tvPkg = itemView.findViewById(R.id.tv_pkg);

            // Reads mPkg from the latest setData, so one listener serves every rebind. Failures in
            // looking up or starting the app are caught and logged.
            itemView.setOnClickListener((v) -> {
                LogUtil.i(TAG, "launch app:", mPkg);
                try {
                    Intent launchIntent = itemView.getContext().getPackageManager()
                            .getLaunchIntentForPackage(mPkg);
                    // Started from the application object BaseUtil.sApp rather than from the
                    // item's context.
                    BaseUtil.sApp.startActivity(launchIntent);
                } catch (Exception e) {
                    LogUtil.e(TAG, "launch app error:", e);
                }
            });
            itemView.setOnFocusChangeListener((view, hasFocus) -> {
                ViewUtil.setViewSize(view);
            });
        }

        void setData(ResolveInfo info) {
            mInfo = info;
            mPkg = info.activityInfo.packageName;
            try {
                Context context = itemView.getContext();
                // If the package is gone by the time it is bound, the lookup throws. The error is
                // logged, and the views keep whatever they showed from an earlier binding.
                PackageInfo pi = context.getPackageManager().getPackageInfo(mPkg, PackageManager.GET_ACTIVITIES);
                ivIcon.setImageDrawable(context.getPackageManager().getApplicationIcon(pi.applicationInfo));
                tvName.setText(context.getPackageManager().getApplicationLabel(pi.applicationInfo));
                // Shows versionName, then versionCode, for example "2.1.0 210".
                tvVersion.setText(pi.versionName + " " + pi.versionCode);
                tvPkg.setText(mPkg);
            } catch (Exception e) {
                LogUtil.e(TAG, "display app error:" + mPkg, e);
            }
        }
    }

    class AppInfoAdapter extends RecyclerView.Adapter<AppInfoHolder> {

        @NonNull
        @Override
        public AppInfoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AppInfoHolder(LayoutInflater.from(AppInfoActivity.this)
                    .inflate(R.layout.item_app_info, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AppInfoHolder holder, int position) {
            holder.setData(mAppList.get(position));
        }

        @Override
        public int getItemCount() {
            return mAppList.size();
        }
    }
}
