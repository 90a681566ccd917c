/*
 * Downloads one URL into folder/name when run, for example on a worker thread. The body is
 * streamed into name plus ".tmp" and renamed onto the final name only when the bytes read equal
 * the server's Content-Length. A complete file is therefore the only thing this run leaves at the
 * final path. An existing file whose length equals the reply's length is kept as already
 * downloaded, and any other existing file is deleted first. Failures are only logged; run reports
 * nothing to its caller.
 */
package com.zalmevik.conference.http;

import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader implements Runnable {

    private static final String TAG = HttpDownloader.class.getSimpleName();

    /**
     * Each read copies at most 4096 bytes.
     */
    private final int MAX_BUFFER_SIZE = 1024 * 4;
    private String mUrl;
    private String mFileName;
    private String mRoot;

    public HttpDownloader(File folder, String name, String url) {
        mUrl = url;
        mFileName = name;
        mRoot = folder.getAbsolutePath();
        LogUtil.i(TAG, "create downloader, path:", folder, ", name", name, ", url:", url);
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(mFileName)) {
            LogUtil.i(TAG, "invalid fileName");
            return;
        }

        URL downloadUrl;
        try {
            downloadUrl = new URL(mUrl);
        } catch (MalformedURLException e) {
            LogUtil.e(TAG, "invalid url");
            return;
        }

        // startPos stays 0, so the Range header asks for the whole body from byte 0, and the tmp
        // file is cut to zero length before writing.
        int startPos = 0, readSize = 0;
        String saveToPath = "";
        HttpURLConnection conn = null;
        RandomAccessFile randomAccessFile = null;
        InputStream is = null;
        long contentSize = -1;
        File tmpDownloadFile = null;
        try {
            LogUtil.i(TAG, "connect http server");
            conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setRequestProperty("Range", "bytes=" + startPos + "-");
            conn.connect();
            // Integer division accepts the whole 2xx range: 206 / 100 = 2 passes, while 304 / 100
            // = 3 stops here.
            if (conn.getResponseCode() / 100 != 2) {
                conn.disconnect();
                LogUtil.i(TAG, "failed to connect http server.");
                return;
            }
            contentSize = conn.getContentLength();
            // getContentLength gives -1 when the length is unknown. Such replies, and zero-length
            // ones, are skipped because the completeness check below needs a known positive size.
            if (contentSize < 1) {
                conn.disconnect();
                return;
            }
            File root = new File(mRoot + '/');
            if (!root.exists()) {
                root.mkdir();
            }

            saveToPath = mRoot + '/' + mFileName;
            File savedFile = new File(saveToPath);

            // File.length returns 0 for a missing file, so a fresh path skips this block.
            long existedSize = savedFile.length();
            if (existedSize > 0) {
                LogUtil.i(TAG, "path ", saveToPath, " exists, length:", existedSize, ", contentSize:", contentSize);
                if (existedSize == contentSize) {
                    LogUtil.i(TAG, "same size, ignore");
                    return;
                }
                //remove old file
                savedFile.delete();
            }
            LogUtil.i(TAG, "save to path:", saveToPath);
            tmpDownloadFile = new File(saveToPath + ".tmp");
            randomAccessFile = new RandomAccessFile(tmpDownloadFile, "rw");
            // Truncating clears leftovers from an earlier tmp file so old bytes can't follow the
            // new ones.
            randomAccessFile.setLength(startPos);
            randomAccessFile.seek(startPos);
            is = conn.getInputStream();
            byte[] buffer = new byte[MAX_BUFFER_SIZE];
            int offset = 0;
            while ((offset = is.read(buffer)) != -1) {
                randomAccessFile.write(buffer, 0, offset);
                readSize += offset;
            }
            randomAccessFile.close();

            tmpDownloadFile = new File(saveToPath + ".tmp");
            // The check short-circuits, so the rename is tried only on a full read. For example,
            // with contentSize 10000 and readSize 8192 the tmp file is deleted and no final file
            // exists. A failed rename also deletes the tmp file.
            if (!(readSize == contentSize && tmpDownloadFile.renameTo(savedFile))) {
                tmpDownloadFile.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "download error:", e);
            // The file is closed before deletion so the handle no longer holds the tmp file.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception ex) {
                }
            }

            if (tmpDownloadFile != null && tmpDownloadFile.exists()) {
                // Remove the partial tmp file.
                tmpDownloadFile.delete();
            }
        } finally {
            // finally also runs on the early returns after connecting, so the connection and
            // stream are released on every path.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (conn != null)
                conn.disconnect();
        }
    }
}
