/*
 * Lets the user pick board snapshots in a non-scrolling grid, writes each chosen bitmap to a local
 * JPEG and uploads it. The confirm button and saveOneImage both go through the activity's
 * permission check. onCheckedPermission then takes one of two paths. In a private meeting or
 * comment mode, every image is posted to a minutes upload endpoint. Otherwise, for each image an
 * upload URL is requested, the file is PUT with up to three attempts, and the returned object ids
 * are turned into a QR code URL shown in a QrCodeDialog. mSelectBitmaps is shared by the grid,
 * both upload paths and the QR preview, and mUploading keeps a second run from starting while one
 * is active.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.MediaURIReply;
import com.zalmevik.conference.http.HttpApi;
import com.zalmevik.conference.http.HttpHandler;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.miaboard.event.MBSaveBoardEvent;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.entity.UploadResult;
import com.zalmevik.tv.videoconference.layout.FocusButton;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.util.TimeUtil;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.ZoomImageUtils;
import com.prilalio.doodle.content.Preference;
import com.prilalio.doodle.net.PrilaLioHttpApi;
import com.solnevia.doodleview.utils.SettingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class SaveImageDialog extends BaseDialog implements View.OnClickListener, BaseTvActivity.PermissionListener {

    private static final String TAG = "SaveImageDialog";
    private RecyclerView mImageRv;
    private FocusButton cancelButton;
    private FocusButton confirmButton;
    private RelativeLayout mLoadingRl;
    private MeetingActivity mActivity;
    private ImageView mLoadingIv;

    /**
     * Chosen bitmaps. They are the same instances held in mBitmaps, so the grid and the sort in
     * saveSelectedImage can find them with contains, remove and indexOf.
     */
    private List<Bitmap> mSelectBitmaps = new ArrayList<>();
    private List<Bitmap> mBitmaps = new ArrayList<>();
    /**
     * Set when onCheckedPermission starts a save. Cleared when the last per-image task finishes,
     * after saveMinutesImage returns, or when the dialog is dismissed.
     */
    private boolean mUploading;
    private int mCustomerId;
    private QrCodeDialog mQrCodeDialog;
    private boolean mIsComment;
    /**
     * Count of per-image tasks that have finished, failed ones included; when it equals the
     * selection size the result is reported.
     */
    private int mUpdateIndex;
    /**
     * True if at least one image in the current run was uploaded.
     */
    private boolean mUpdateSuccess;
    /**
     * Per-position upload flags, sized to the selection at the start of saveSelectedImage and read
     * before an objectId is kept.
     */
    private boolean[] mUploaded;

    /**
     * Equals 259200, passed as the lifetime argument of reqUrl when not in VR mode.
     */
    private static final int Day3 = 3 * 24 * 60 * 60;
    private GridLayoutManager mLayout;
    private boolean isVR;

    public SaveImageDialog(@NonNull Context context) {
        this(context, false);
    }

    /**
     * The context is cast to MeetingActivity, so any other Context type throws ClassCastException
     * here.
     */
    public SaveImageDialog(@NonNull Context context, boolean isVR) {
        super(context);
        mActivity = (MeetingActivity) context;
        this.isVR = isVR;
        create(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_image);
        initview();
    }


    private void initview() {
        mImageRv = findViewById(R.id.rv_image);
        // Four columns with vertical scrolling turned off; refreshData lowers the span count when
        // there are fewer than four images.
        mLayout = new GridLayoutManager(getContext(), 4) {

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mImageRv.setLayoutManager(mLayout);
        mImageRv.setAdapter(new ImagesAdapter());
        mLoadingIv = findViewById(R.id.img_loading);
        mLoadingRl = findViewById(R.id.layout_loading);

        cancelButton = findViewById(R.id.fb_cancle);
        confirmButton = findViewById(R.id.fb_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Dismissal clears mUploading even while background uploads are still running, so the next
        // granted permission callback can start a new save.
        setOnDismissListener(dialog -> {
            mActivity.refreshBoardPage();
            setLoading(false);
            mUploading = false;

        });
    }

    /**
     * Clears any previous selection and copies the bitmaps out of the beans. The column count is
     * the image count capped at four: 2 images give 2 columns, and 6 images give 4 columns over
     * two rows.
     */
    public void refreshData(List<MBSaveBoardEvent.BitmapBean> bitmaps, int customerId) {
        mSelectBitmaps.clear();
        mBitmaps.clear();
        for (int i = 0; i < bitmaps.size(); i++) {
            mBitmaps.add(bitmaps.get(i).bitmap);
        }
        mLayout.setSpanCount(mBitmaps.size() < 4 ? mBitmaps.size() : 4);
        mImageRv.getAdapter().notifyDataSetChanged();

        mCustomerId = customerId;
    }

    public void saveOneImage(Bitmap bitmap) {
        saveOneImage(bitmap, false);
    }

    /**
     * Replaces the selection with a single bitmap and goes straight to the permission check,
     * skipping the grid. isComment makes onCheckedPermission use the minutes upload path.
     */
    public void saveOneImage(Bitmap bitmap, boolean isComment) {
        mIsComment = isComment;
        mSelectBitmaps.clear();
        mSelectBitmaps.add(bitmap);
        mActivity.checkPermission(this, 3);
    }

    public void setLoading(boolean loading) {
        LogUtil.i(TAG, "setLoading, loading:", loading);
        // The change is posted to the loading view because callers include background tasks such
        // as saveMinutesImage. The image drawable must be an AnimationDrawable.
        mLoadingRl.post(() -> {
            mLoadingRl.setVisibility(loading ? View.VISIBLE : View.GONE);
            AnimationDrawable anim = (AnimationDrawable) mLoadingIv.getDrawable();
            if (loading) {
                if (!anim.isRunning()) {
                    anim.start();
                }
            } else {
                anim.stop();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fb_confirm) {
            LogUtil.i(TAG, "onClick");
            // With nothing selected, a toast is shown and no permission check or upload starts.
            if (mSelectBitmaps == null || mSelectBitmaps.size() == 0) {
                LogUtil.i(TAG, "onClick  mSelectBitmaps empty");
                ToastUtil.showTV(R.string.select_board_need_save_please);
                return;
            }
            mActivity.checkPermission(this, 3);
        } else if (v.getId() == R.id.fb_cancle) {
            dismiss();
        }
    }

    public void saveSelectedImage(String token) {
        LogUtil.i(TAG, "uploadFile");

        // Per-run state is reset here and shared by all background tasks started below.
        mUpdateIndex = 0;
        mUpdateSuccess = false;
        mUploaded = new boolean[mSelectBitmaps.size()];
        // Orders the selection by grid position rather than tap order. For example, tapping cells
        // 3 then 1 yields [1, 3], so board_0.jpg is cell 1.
        Collections.sort(mSelectBitmaps, (o1, o2) -> Integer.compare(mBitmaps.indexOf(o1), mBitmaps.indexOf(o2)));
        String[] objectIds = new String[mSelectBitmaps.size()];
        for (int i = 0; i < mSelectBitmaps.size(); i++) {
            // Copies i into an effectively final local so each lambda uploads its own position.
            int index = i;
            TaskService.getInstance().doBackTask(() -> {
                // Asks for an upload target for a jpg. VR mode passes 2592000 as the lifetime
                // argument instead of Day3.
                String result = HttpApi.getInstance().reqUrl(mCustomerId, "jpg", token, isVR ? 2592000 : Day3);
                LogUtil.i(TAG, "uploadFile reqUrl result", result);
                MediaURIReply mediaURIReply = JsonUtil.fromJson(result, MediaURIReply.class);
                if (mediaURIReply.data != null) {
                    // Error code 280100 triggers a token refresh and this image is skipped. A null
                    // data field also skips the image. Either way the image still counts toward
                    // mUpdateIndex.
                    if (mediaURIReply.data.errorCode == 280100) {
                        LoginModule.getInstance().refreshToken();
                    } else if (mediaURIReply.data.errorCode == 0) {
                        uploadImage(index, 0, mediaURIReply);
                        // The objectId is stored only when an upload attempt succeeded.
                        if (mUploaded[index]) {
                            objectIds[index] = mediaURIReply.data.objectId;
                        }
                    }
                }
                mUpdateIndex++;
                if (mUpdateIndex == mSelectBitmaps.size()) {
                    // Outside VR mode a success or failure toast is shown. In VR mode only failure
                    // is reported here.
                    if (!isVR) {
                        ToastUtil.showTV(mUpdateSuccess ? R.string.board_save_success : R.string.board_save_fail);
                    } else {
                        if (!mUpdateSuccess) {
                            ToastUtil.showTV(R.string.pic_save_fail);
                        }
                    }
                    mUploading = false;

                    // If the dialog is already closed, its dismiss listener has run, so the board
                    // page is refreshed here on the UI thread. Otherwise only the loader is
                    // hidden.
                    if (!isShowing()) {
                        TaskService.getInstance().runOnUiThread(() -> mActivity.refreshBoardPage());
                    } else {
                        setLoading(false);
                    }
                    // On any success the QR URL is fetched on this worker thread and the dialog is
                    // then dismissed on the UI thread. Entries of images that failed stay null in
                    // objectIds.
                    if (mUpdateSuccess) {
                        getQrCodeUrl(objectIds);
                        TaskService.getInstance().runOnUiThread(() -> {
                            if (isShowing() ) {
                                dismiss();
                            }
                        });
                    }

                }

                LogUtil.i(TAG, "uploadFile updateIndex", mUpdateIndex, "  ,mSelectBitmaps.size():", mSelectBitmaps.size());
            });
        }
    }

    /**
     * Sends the object ids as a JSON array together with the local customer's id. It expects a
     * response with resultCode 0 and data.url. Any other code, or any parse or network exception,
     * is only logged and no QR dialog appears.
     */
    private void getQrCodeUrl(String[] objectIds) {
        try {
            String json = JsonUtil.toJson(objectIds);
            String result = HttpApi.getInstance().getQrCodeUrl(json, String.valueOf(mActivity.mLocal.mCustomer.customerId));
            LogUtil.i(TAG, "qrCodeUrl :", result);
            JSONObject jsonObject = new JSONObject(result);
            int resultCode = jsonObject.getInt("resultCode");
            if (resultCode == 0) {
                String url = jsonObject.getJSONObject("data").getString("url");
                TaskService.getInstance().runOnUiThread(() -> showQRDialog(url));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getQrCodeUrl :", e.getMessage());
        }
    }

    /**
     * The QR dialog is created once and reused. The first selected bitmap serves as its preview,
     * or null if nothing is selected.
     */
    private void showQRDialog(String url) {
        if (mQrCodeDialog == null) {
            mQrCodeDialog = new QrCodeDialog(getContext(),isVR);
        }
        Bitmap bitmap = null;
        if (mSelectBitmaps != null && mSelectBitmaps.size() > 0) {
            bitmap = mSelectBitmaps.get(0);
        }
        mQrCodeDialog.show();
        mQrCodeDialog.setUrl(getContext().getString(R.string.wx_take_away), url, bitmap);
    }

    /**
     * Retries recursively on the same upload target. With cnt starting at 0, failures raise it to
     * 1, then 2, then 3, and 3 > 2 stops, giving three attempts in total.
     */
    private void uploadImage(int position, int cnt, MediaURIReply uri) {
        LogUtil.i(TAG, "uploadFile reqUrlList result:", uri.data.errorCode);
        boolean success = saveImage(mSelectBitmaps.get(position), position, uri.data);
        if (success) {
            mUpdateSuccess = true;
            mUploaded[position] = true;
            return;
        }
        LogUtil.i(TAG, "uploadFile saveImage success:", success);
        cnt++;
        if (cnt > 2) {
            return;
        }

        uploadImage(position, cnt, uri);
    }

    /**
     * Writes the bitmap to a local file and PUTs it to uri.url with uri.callback. Returns false
     * without a network call if the local write failed.
     */
    public boolean saveImage(Bitmap bitmap, int index, MediaURIReply.Data uri) {
        File file = saveLocalImage(bitmap, index);
        if (file != null) {
            return HttpHandler.httpPutFile(uri.url,
                uri.callback, file.getAbsolutePath());
        }
        return false;
    }

    public File saveLocalImage(Bitmap bitmap, int index) {
        // Only one directory level is created under the external storage root, and the result of
        // mkdir is not checked.
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/JuLinker");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name depends only on the position, so each run overwrites the files of the previous
        // run at the same positions.
        String fileName = "board_" + index + ".jpg";
        File file = new File(appDir, fileName);
        if (file.exists()){
            file.delete();
        }

        try {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // JPEG at quality 60. The try-with-resources closes the stream, and the method
                // returns null if compress reports false or any exception occurs.
                boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.flush();
                if (compress) {
                    return file;
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "saveImage error:", e);
        }
        return null;
    }

    /**
     * Runs synchronously on the caller's thread; onCheckedPermission calls it from a background
     * task. Each image is saved locally and posted to the private or public endpoint. The token
     * comes from the board-version-specific store, and success means at least one response had
     * code 0.
     */
    public void saveMinutesImage(boolean privateMeeting){
        mUpdateSuccess = false;
        for (int i = 0; i < mSelectBitmaps.size(); i++) {
            File file = saveLocalImage(mSelectBitmaps.get(i), i);
            if (file != null) {
                String url = privateMeeting ?
                        "https://minutes-private.example/v1/account/upload" :
                        "https://minutes-public.example/v1/account/upload";
                String token =mActivity.isV2Board() ? Preference.getInstance().getToken() : SettingUtils.getInstance().getKeyToken();
                String result = HttpApi.getInstance().uploadImageFile(url,file,"1",
                        mActivity.getConferenceManager().getModel().boardRoomCode,
                        String.valueOf(TimeUtil.getCurrentTime()), PrilaLioHttpApi.SERVICE_ID,token);
                LogUtil.i(TAG, "saveMinutesImage:", result);
                UploadResult uploadResult = JsonUtil.fromJson(result, UploadResult.class);
                if (uploadResult.code == 0){
                    mUpdateSuccess = true;
                }
            }
        }

        setLoading(false);
        ToastUtil.showTV(mUpdateSuccess ? R.string.pic_save_success_tip : R.string.pic_save_fail);

    }

    @Override
    public void onCheckedPermission(boolean granted) {
        if (granted) {
            // The loader is shown only when the dialog is visible, because saveOneImage can start
            // a save while it is hidden.
            if (isShowing()) {
                setLoading(true);
            }
            if (!mUploading) {
                mUploading = true;
                boolean privateMeeting = mActivity.isPrivateMeeting();
                // Comment mode also takes the minutes path; it posts to the public endpoint unless
                // the meeting is private.
                if (privateMeeting || mIsComment) {
                    TaskService.getInstance().doBackTask(() -> {
                        LogUtil.i(TAG, "savePrivateImage :", mSelectBitmaps.size());
                        saveMinutesImage(privateMeeting);
                        mUploading = false;
                    });
                    return;
                }

                // The regular path uses the login token. saveSelectedImage returns once its tasks
                // are queued, and the last task clears mUploading.
                String token = LoginModule.getInstance().getInfo(privateMeeting).token;
                saveSelectedImage(token);
            }
        }
    }

    /**
     * Shows one checkable cell per bitmap in mBitmaps.
     */
    class ImagesAdapter extends RecyclerView.Adapter<ImagesHolder> {

        @NonNull
        @Override
        public ImagesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_image, parent, false);
            return new ImagesHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ImagesHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mBitmaps == null ? 0 : mBitmaps.size();
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ImagesHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Drops the scaled bitmap from a detached cell so the cell does not keep holding it.
            if (holder != null) {
                holder.mImageIv.setImageBitmap(null);
            }
        }
    }

    class ImagesHolder extends RecyclerView.ViewHolder {
        private CheckBox mCheckCb;
        public ImageView mImageIv;
        RelativeLayout parent;

        ImagesHolder(View view) {
            super(view);
            parent = (RelativeLayout) view;
            mCheckCb = view.findViewById(R.id.cb_select_status);
            mImageIv = view.findViewById(R.id.image_board);
        }

        /**
         * Shows a copy scaled to the px_199 by px_112 dimensions. The cell is tagged with the
         * original bitmap so that selection works on the instances in mBitmaps, not on the scaled
         * copy.
         */
        void onBind(int pos) {
            Bitmap bitmap = mBitmaps.get(pos);
            Resources resources = getContext().getResources();
            Bitmap imageBitmap = ZoomImageUtils.zoomBitmap(bitmap, resources.getDimensionPixelOffset(R.dimen.px_199),
                resources.getDimensionPixelOffset(R.dimen.px_112));
            mImageIv.setImageBitmap(imageBitmap);
            parent.setTag(bitmap);
            parent.setOnClickListener(mClickListener);
            mCheckCb.setChecked(mSelectBitmaps.contains(bitmap));
        }

        /**
         * Toggles the tagged bitmap in the selection and rebinds every cell so all checkboxes
         * match mSelectBitmaps.
         */
        View.OnClickListener mClickListener = v -> {
            Bitmap bitmap = (Bitmap) v.getTag();
            if (mSelectBitmaps.contains(bitmap)) {
                mSelectBitmaps.remove(bitmap);
            } else {
                mSelectBitmaps.add(bitmap);
            }
            mImageRv.getAdapter().notifyDataSetChanged();
        };
    }

    public QrCodeDialog getmQrCodeDialog() {
        return mQrCodeDialog;
    }

    public boolean ismUploading() {
        return mUploading;
    }
}
