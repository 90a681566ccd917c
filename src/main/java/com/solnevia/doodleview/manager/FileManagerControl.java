/*
 * Uploads either one local file or an ordered set of images to OSS storage through a single shared
 * instance. A caller sets the path or the image list, optionally a listener, then calls start. For
 * each file, start asks the server for upload credentials, fills the shared config, and hands the
 * file to OssUtils in a background task. Image sets go one at a time: each finished image is
 * decoded with Glide to read its width and height, and only then is the next image requested.
 * Every asynchronous step carries the key taken at start and is ignored once start or clear has
 * replaced currentKey.
 */
package com.solnevia.doodleview.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solnevia.doodleview.bean.FileListBean;
import com.solnevia.doodleview.contents.MimeTypeS;
import com.solnevia.doodleview.net.MiaHttpApi;
import com.solnevia.doodleview.net.data.DetailRequestBean;
import com.solnevia.doodleview.net.data.RamUploadReply;
import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.OssUtilConfig;
import com.solnevia.doodleview.utils.OssUtils;
import com.solnevia.doodleview.utils.TaskHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Held as one shared instance, so the path, listener, totals and progress fields are shared by all
 * callers, and a new start overwrites the previous run's state.
 */
public class FileManagerControl {

    private Activity mActivity;
    private static FileManagerControl sInstance;
    private OnFileResultListener onFileResultListener;
    private Handler handler = new Handler();
    private static String TAG = FileManagerControl.class.getSimpleName();

    private String mFilePath;
    private List<String> mImagePath;
    /**
     * Cleared when a single-file upload completes; start does not touch it.
     */
    private List<DetailRequestBean.ImagesBean>  mFileImages =  new ArrayList<>();


    private int fileType;
    private String upLoadFileName;

    public List<DetailRequestBean.ImagesBean> getmFileImages() {
        return mFileImages;
    }

    public void setmFileImages(List<DetailRequestBean.ImagesBean> mFileImages) {
        this.mFileImages = mFileImages;
    }

    public String getUpLoadFileName() {
        return upLoadFileName;
    }

    public void setUpLoadFileName(String name){
        this.upLoadFileName = name;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    /**
     * Selects single-file mode and nulls the image list so start takes the file branch.
     * upLoadFileName is not set here, so setUpLoadFileName is needed before start to give the
     * upload its name.
     */
    public void setmFilePath(String mFilePath ,boolean saveToServer) {
        //单文件
        this.saveToServer = saveToServer;
        this.mImagePath = null;
        this.mFilePath = mFilePath;
    }

    public int getFileType() {
        return fileType;
    }

    public List<String> getImagePath() {
        return mImagePath;
    }

    /**
     * Selects image-set mode and names the set by its count, so three paths give 图片集_3张.images.
     * The list must hold at least one path, since start reads index 0.
     */
    public void setImagePath(List<String> mImagePath,boolean saveToServer) {
        //图集
        this.mFilePath = null;
        this.saveToServer = saveToServer;
        this.mImagePath = mImagePath;
        upLoadFileName = "图片集_"+mImagePath.size()+"张.images";
    }

    public void setOnFileResultListener(OnFileResultListener onFileResultListener) {
        this.onFileResultListener = onFileResultListener;
    }


    /**
     * Lazily creates the one instance; synchronized so two threads cannot each create one.
     */
    public static synchronized FileManagerControl getInstance() {
        if (sInstance == null) {
            sInstance = new FileManagerControl();
        }
        return sInstance;
    }

    /**
     * Collects one ImagesBean per finished image, in upload order. Comparing its size with
     * mImagePath's size decides whether to request the next image or finish. The listener receives
     * this same list instance, which the next start clears.
     */
    private ArrayList<DetailRequestBean.ImagesBean> mAllImagePath = new ArrayList<>();

    /**
     * Maps each local path to the fileUrl returned with its credentials; start replaces it with a
     * new map.
     */
    private Map<String, String> mOssImagePath = new HashMap<>();
    private boolean saveToServer = false;

    //总文件大小
    private long totalSize = 0;
    //当前已上传的文件大小
    private long uploadingSize = 0;

    /**
     * Generation token. start sets it to the current time in milliseconds and clear sets it to 0.
     * Callbacks compare the key they were given with this value and drop their result when the two
     * differ, so a late reply from a replaced or cleared run is ignored.
     */
    private long currentKey = 0;

    private String fileName = null;

    /**
     * Index into mImagePath of the image currently being uploaded.
     */
    private int mImageUpdataIndex = 0;

    // 文件大小
    public String sizeToString() {
        // Picks the unit by the thresholds 1024, 1024² and 1024³ and uses integer division, so
        // 2048 gives 2KB and 1572864 gives 1MB, not 1.5MB.
        return totalSize < 1024 ?
                this.totalSize + "字节" :
                this.totalSize < 1048576 ?
                        this.totalSize / 1024 + "KB" : this.totalSize < 1073741824 ?
                        this.totalSize / 1048576 + "MB" :
                        this.totalSize / 1073741824 + "GB";
    }

    /**
     * Zeroing currentKey makes every pending callback from the running upload fail its key check;
     * totals and collected images are left as they are.
     */
    public void clear() {
        onFileResultListener = null;
        mImagePath = null;
        mFilePath = null;
        currentKey = 0;
        mActivity = null;
    }

    public void start(Activity activity) {
        mActivity = activity;
        // A fresh key ties every callback of this run to it.
        currentKey = new Date().getTime();
        totalSize = 0;
        uploadingSize = 0;
        mOssImagePath = new HashMap<>();
        //多文件分批次上传
        if (mImagePath != null) {
            mImageUpdataIndex = 0;
            fileType = 5;
            // totalSize sums all images so that progress covers the whole set.
            for (String path : mImagePath) {
                File file = new File(path);
                totalSize += file.length();
            }
            mAllImagePath.clear();
            // Only the first image is requested here; the rest follow one by one from the Glide
            // callback. For /sdcard/a/pic.png the name is pic.png and the format is png; a path
            // without a slash or dot yields the whole path.
            String imageName = mImagePath.get(mImageUpdataIndex).substring(mImagePath.get(mImageUpdataIndex).lastIndexOf("/") + 1);
            String format = mImagePath.get(mImageUpdataIndex).substring(mImagePath.get(mImageUpdataIndex).lastIndexOf(".") + 1);
            File file = new File(mImagePath.get(mImageUpdataIndex));
            getMaterialPermission(mImagePath.get(mImageUpdataIndex), imageName, file.length(), format, currentKey);
        }
        //文件上传流程
        else if (mFilePath != null) {
            String format = mFilePath.substring(mFilePath.lastIndexOf(".") + 1);
            totalSize = new File(mFilePath).length();
            fileType = MimeTypeS.type(mFilePath);
            getMaterialPermission(mFilePath, upLoadFileName, totalSize, format, currentKey);
        } else {
            // Reached when neither mode was set, or clear ran; a failure is reported instead of an
            // upload.
            if (onFileResultListener != null) {
                onFileResultListener.onFailure("文件上传异常", null);
            }
        }
    }

    /**
     * 获取OSS文件地址
     *
     * @param filePath   本地文件地址
     * @param name       文件名称
     * @param size       文件大小
     * @param formatName 文件格式
     */
    private void getMaterialPermission(String filePath, String name, long size, String formatName, long key) {
        // Runs the credential request off the calling thread; the reply supplies the bucket,
        // endpoint, temporary credentials, target path, fileUrl and fileId.
        TaskHelper.get().doBackTask(() -> {
            RamUploadReply ramUploadData = MiaHttpApi.getMaterialUpload(name, size, formatName, MimeTypeS.getFileType(filePath));
            // A null reply or a key that no longer matches skips the upload. Failure is reported
            // only while the key is still current.
            if (ramUploadData != null && currentKey == key) {
                // config is one shared field, replaced for each file and passed to updateImage by
                // startUploadOss.
                config = new OssUtilConfig();
                config.BUCKET_NAME = ramUploadData.bucket;
                config.OSS_ENDPOINT = ramUploadData.endPoint;
                config.OSS_ACCESS_KEY_ID = ramUploadData.assumeRoleResponse.credentials.accessKeyId;
                config.OSS_ACCESS_KEY_SECRET = ramUploadData.assumeRoleResponse.credentials.accessKeySecret;
                config.OSS_ACCESS_KEY_TOKEN = ramUploadData.assumeRoleResponse.credentials.token;
                config.OSS_ACCESS_KEY_EXPIRATION = ramUploadData.assumeRoleResponse.credentials.expiration;

                mOssImagePath.put(filePath, ramUploadData.fileUrl);
                // The upload itself is queued as a separate background task, with the reply's path
                // as base path and its fileUrl as asset id.
                TaskHelper.get().doBackTask(() -> startUploadOss(ramUploadData.path, ramUploadData.fileUrl, filePath, ramUploadData.fileId, size, key));
            } else {
                BoardLog.e(TAG, "getMaterialPermission error");
                if (currentKey == key) {
                    if (onFileResultListener != null) {
                        onFileResultListener.onFailure("无法上传文件", null);
                    }
                }
            }
        });

    }

    /**
     * Here onProgress reports bytes done against the run's total, onFailure carries a message and
     * an optional tag, and an image set ends with the list-and-map onSuccess.
     */
    public interface OnFileResultListener {

        void onProgress(long uploadingSize, long fileSize);

        void onSuccess(long fileId);

        void onSuccess(ArrayList<DetailRequestBean.ImagesBean> fileId, Map<String, String> ossImagePath);

        void onSuccess(long videoSize, ArrayList<DetailRequestBean.ImagesBean> list, int totalSize);

        void onConverting(long value);

        void onFailure(String msg, Object tag);
    }


    private OssUtils ossUtils = new OssUtils();
    private OssUtilConfig config = new OssUtilConfig();


    private void startUploadOss(String basePath, String assetId, String filePath, long fileId, long size, long key) {
        BoardLog.i(TAG, "startUploadOss   文件 : " + filePath);
        // The callback is set on the shared OssUtils before each upload, replacing the previous
        // one.
        ossUtils.setOssUpCallback(new OssUtils.OssUpCallback() {
            @Override
            public void onSuccess(String path, String url1, long size) {
                BoardLog.i(TAG, "上传成功" + path);
                if (currentKey == key) {
                    // uploadingSize counts only finished files; onProgress adds the bytes of the
                    // file in flight.
                    uploadingSize += size;
                }
                if (onFileResultListener != null && currentKey == key) {
                    onFileResultListener.onProgress(uploadingSize, totalSize);
                }
                if (mImagePath != null && currentKey == key) {
                    // For an image set, the finished image is decoded to read its dimensions
                    // before the next upload starts. A decode failure reports a failure and
                    // requests no further images.
                    Glide.with(mActivity).asBitmap().load(filePath).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable drawable) {
                            super.onLoadFailed(drawable);
                            if (onFileResultListener != null && currentKey == key) {
                                onFileResultListener.onFailure("上传文件失败",null);
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (currentKey != key) {
                                return;
                            }
                            int imageWidth = resource.getWidth();
                            int imageHeight = resource.getHeight();
                            BoardLog.i(TAG, "width "+imageWidth+ " 地址: "+filePath);
                            BoardLog.i(TAG, "height "+imageHeight+ " fileId: "+fileId);
                            DetailRequestBean.ImagesBean imagesBean = new DetailRequestBean.ImagesBean();
                            imagesBean.setFile_id(fileId);
                            imagesBean.setHeight(imageHeight);
                            imagesBean.setWidth(imageWidth);
                            imagesBean.setFile_url(assetId);
                            mAllImagePath.add(imagesBean);
                            // Fewer beans than paths means images remain, so the index advances
                            // and credentials for the next image are requested under this run's
                            // key. With three images, the third bean makes the sizes equal and the
                            // set completes.
                            if (mAllImagePath.size() < mImagePath.size()) {
                                mImageUpdataIndex++;
                                    String imageName = mImagePath.get(mImageUpdataIndex).substring(mImagePath.get(mImageUpdataIndex).lastIndexOf("/") + 1);
                                    String format = mImagePath.get(mImageUpdataIndex).substring(mImagePath.get(mImageUpdataIndex).lastIndexOf(".") + 1);
                                    File file = new File(mImagePath.get(mImageUpdataIndex));
                                    getMaterialPermission(mImagePath.get(mImageUpdataIndex), imageName, file.length(), format, key);


                            } else if (mAllImagePath.size() == mImagePath.size()) {
                                // This listener call relies on the key check at the start of this
                                // method.
                                if (onFileResultListener != null) {
                                    onFileResultListener.onSuccess(mAllImagePath,mOssImagePath);
                                }
                                // The room code is passed only when a meeting exists and
                                // saveToServer is false; otherwise it stays null.
                                String roomCode = null;
                                if (BoardManagerControl.getInstance().getMeeting()!=null&& !saveToServer){
                                    roomCode = BoardManagerControl.getInstance().getMeeting().roomCode;
                                }
                                // Registers the set as type 2 with media id 0, under the set's
                                // name and with the collected beans.
                                addMaterialSource(0, roomCode, upLoadFileName, 0, mAllImagePath, 2, key);
                            }
                        }
                    });

                } else  if (mFilePath != null && currentKey == key) {
                    mFileImages.clear();
                    String fileName = mFilePath.substring(mFilePath.lastIndexOf("/") + 1);
                    FileListBean fileBean = new FileListBean();
                    fileBean.setTitle(upLoadFileName);
                    fileBean.setUploading(true);
                    BoardLog.i(TAG,"上传文件file_id ："+fileId+" upLoadFileName:"+upLoadFileName);
                    String roomCode = null;
                    if (BoardManagerControl.getInstance().getMeeting()!=null&& !saveToServer){
                         roomCode = BoardManagerControl.getInstance().getMeeting().roomCode;
                    }
                    // A single file registers as type 1, with the file name taken from its path
                    // and the server's fileId.
                    addMaterialSource(0,roomCode,fileName,fileId,null,1,key);
                }else  {
                    // With a stale key this stays silent; with a current key it means neither path
                    // is set any longer.
                    if (onFileResultListener != null && currentKey == key) {
                        onFileResultListener.onFailure("文件上传异常", null);
                    }
                }
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                if (onFileResultListener != null && currentKey == key) {
                    // Adds the in-flight bytes of the current file to the finished total and
                    // reports against the run's total, not the per-file totalSize parameter. With
                    // two 100-byte images, the first done and 40 bytes of the second sent, this
                    // gives 140 of 200.
                    onFileResultListener.onProgress(uploadingSize + currentSize, FileManagerControl.this.totalSize);
                }
            }

            @Override
            public void onFailure(String code, Object tag) {
                BoardLog.i(TAG, "上传失败");
                if (onFileResultListener != null && currentKey == key) {
                    onFileResultListener.onFailure(code, tag);
                }
            }
        });
        // Starts the upload with the credentials in config; results come back through the callback
        // set above.
        ossUtils.updateImage(mActivity, config, assetId, basePath, filePath, size);
    }


    /**
     * Called with classId 0 and the run's key, as type 1 with a media id for a single file, or
     * type 2 with the image list for a set.
     */
    public void addMaterialSource(long classId, String roomCode, String title, long mediaId, ArrayList<DetailRequestBean.ImagesBean> images, int type,
                                  long key) {


    }
}
