/*
 * Zips a folder or single file on a background task queue and reports the result to a callback. A
 * volatile static flag turns away new requests while a job is pending, and those callers get false
 * at once. The queued task runs successRunnable first, then walks the tree recursively. Entry
 * names are relative to the source's parent, so the archive root is the source's own name.
 */
package com.zalmevik.conference.util;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    private static final String TAG = ZipUtils.class.getSimpleName();

    public static volatile boolean sZipping = false;

    /**
     * Logs are flushed before queuing so that log files inside the folder hold their latest
     * content. The callback runs on the task thread and gets false when the source is missing or
     * writing fails. sZipping is cleared only after the callback returns.
     */
    public static void zipFolder(String srcFolderPath, String zipFilePath, Runnable successRunnable, Callback<Boolean> callback) {

        if (sZipping) {
            if (callback != null) {
                callback.callback(false);
            }
            return;
        }
        sZipping = true;
        // 刷新日志IO
        LogUtil.flushLog();
        // 使用任务队列来压缩
        TaskService.getInstance().doDbTask(() -> {
            boolean success = false;
            if (successRunnable != null) {
                successRunnable.run();
            }
            File fileToZip = new File(srcFolderPath);
            if (fileToZip.exists()) {
                try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
                    ZipFiles(fileToZip.getParent() + File.separator, fileToZip.getName(), zos);
                    success = true;
                    LogUtil.i(TAG, "zipFolder success:", zipFilePath);
                } catch (Exception e) {
                    LogUtil.e(TAG, "zipFolder fail:", e);
                }
            }

            if (callback != null) {
                callback.callback(success);
            }
            sZipping = false;
        }, 500);
    }

    /**
     * 压缩
     */
    private static void ZipFiles(String folderPath, String filePath, ZipOutputStream zipOut)
            throws Exception {
        // Each entry name is filePath relative to folderPath. Example: folderPath "/data/" with
        // filePath "logs" gives a child entry "logs/a.txt".
        if (zipOut == null) {
            return;
        }

        File file = new File(folderPath + filePath);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(filePath);
            try (FileInputStream inputStream = new FileInputStream(file)) {
                zipOut.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOut.write(buffer, 0, len);
                }
                zipOut.closeEntry();
            }
        } else {
            String fileList[] = file.list();
            // list() returns null for a path that is unreadable or missing, and such a path is
            // skipped without an entry.
            if (fileList == null) {
                return;
            }
            //如果文件夹为空, 则只需在目的地zip文件中写入一个目录进入
            if (fileList.length <= 0) {
                // The trailing separator marks the entry as a directory, so an empty folder still
                // appears in the archive.
                ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
                zipOut.putNextEntry(zipEntry);
                zipOut.closeEntry();
            }

            //如果文件夹不为空, 则递归调用ZipFiles
            for (String fileName : fileList) {
                ZipFiles(folderPath, filePath + File.separator + fileName, zipOut);
            }
        }
    }
}
