package tv.quaritix.android.appupdate.download;

/**
 * Progress of a download, posted on the EventBus: its stage (DownloadService.getDownloadStage),
 * bytes so far, total bytes and a text for the screen.
 */
public class ProcessEvent {
    private final Object mSource;
    private int mStatus;
    private long mDownLoadedSize;
    private long mTotalSize;
    private String mDesc;

    public ProcessEvent(Object source) {
        mSource = source;
    }

    public Object getSource() {
        return mSource;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public long getDownLoadedSize() {
        return mDownLoadedSize;
    }

    public void setDownLoadedSize(long downLoadedSize) {
        mDownLoadedSize = downLoadedSize;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(long totalSize) {
        mTotalSize = totalSize;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }
}
