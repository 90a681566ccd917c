/*
 * Resolves the app's log, crash, speech and meeting-detail paths, and reads and writes files under
 * them. Most path getters go through getExternalPath, which picks app-specific external storage,
 * falls back to internal storage, and creates the directory before returning its path. The other
 * helpers cover several jobs: text and Java-serialized reads and writes for message lists and
 * crash info maps, append-only crash logging with a size cap, recursive deletion, asset loading,
 * and string helpers for file names and sizes. Failures are mostly logged or printed and turned
 * into null, empty, false or zero results rather than thrown.
 */
package com.zalmevik.conference.engine.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.conference.rtc.model.ConferenceChatMessage;
import com.zalmevik.conference.util.BaseConst;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.TimeUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileUtil {

    private static final String TAG = "FileUtil";
    /**
     * Binary units, so MB is 1048576 and GB is 1073741824, which still fits in an int.
     */
    private static final int KB = 1024;
    private static final int MB = 1024 * KB;
    private static final int GB = 1024 * MB;

    /**
     * Root folder under the app files directory that holds every per-purpose log subfolder below.
     */
    private static final String LOG = "Logs";
    /** app 日志目录 */
    public static String getLogPath(Context context) {
        return getExternalPath(context, LOG + File.separator + "app_log");
    }


    /**
     * Each log getter here creates its directory as a side effect of getExternalPath. It returns
     * "" only when no files directory is available.
     */
    public static String getSignalPath(Context context) {
        return getExternalPath(context, LOG + File.separator + "signal_log");
    }

    public static String getBoardPath(Context context) {
        return getExternalPath(context, LOG + File.separator + "board_log");
    }

    public static String getCrashPath(Context context) {
        return getExternalPath(context, LOG + File.separator + "crash_log");
    }

    /**
     * Caller-chosen subfolder under Logs, built the same way as the fixed log folders.
     */
    public static String getLogPath(Context context, String path) {
        return getExternalPath(context, LOG + File.separator + path);
    }

    public static String getRtcPath(Context context) {
        return getExternalPath(context, LOG + File.separator + "rtc_log");
    }

    /**
     * The directory is created, but the returned path points at speech.txt inside it, and that
     * file itself is not created here.
     */
    public static String getSpeechPath() {
       String path = getExternalPath(BaseUtil.sApp, LOG + File.separator + "speech");
       return new File(path, "speech.txt").getAbsolutePath();
    }

    /** app 目录 */
    public static String getAllLogPath(Context context) {
        return getExternalPath(context, LOG);
    }

    /** 当前目录 */
    public static String getPathCurrent(Context context, String path) {
        return getExternalPath(context, path);
    }

    /**
     * Returns null on IOException; otherwise returns the list created here, which this loop never
     * fills.
     */
    public static List<ConferenceChatMessage> readFile(String filePathName) {
        List<ConferenceChatMessage> list = new ArrayList<>();
        try {
            String encodingString = "UTF-8";//设置读取文件的编码格式
            try (InputStream inputStream = new FileInputStream(filePathName)) {//读取文件所在路径的文件，转化成读取对象作为参数传进去
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, encodingString);//读取带有编码格式的 inputStreamReader 对象，让InputStream处理数据
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);//缓冲区处理 InputStream对象，将它当作缓冲存储器
                String subData;
                while ((subData = bufferedReader.readLine()) != null) {
                    String[] temps = subData.split(",");
                    // Only lines with at least three comma-separated fields are printed; other
                    // lines are silently skipped.
                    if (temps.length > 2) {
                        System.out.println(temps[0] + " : " + temps[1] + " : " + temps[2]);
                    }
                }
                bufferedReader.close();
                inputStreamReader.close();
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Overwrites any existing file. Each message's text is followed by a tab and newline, and IO
     * errors are only printed.
     */
    public static void writeFile(String filePathName, List<ConferenceChatMessage> messageArrayList) {

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(filePathName));//输出文件的路径
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
            for (ConferenceChatMessage conferenceMessageItem : messageArrayList) {
                bufferedWriter.write(conferenceMessageItem.getMessage() + "\t\n");//写文本
            }
            bufferedWriter.close();//不要flush了，避免bufferedWriter没有close提示内容不完整的问题
            outputStreamWriter.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole list as one Java-serialized object, so every element must be Serializable
     * or the write fails with an IOException that is only printed.
     */
    public static void writeObject(String filePathName, List<Object> list) {
        LogUtil.d(TAG, "writeObject list:", list);
        try {
            File file = new File(filePathName);//输出文件的路径
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(list);
                //关闭流，缓冲的数据才会写入文件，否则读取会失败
                objectOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of writeObject; returns null when the file is missing, unreadable, or holds a
     * class not on the classpath.
     */
    public static List<Object> readObject(String filePathName) {
        try {
            File file = new File(filePathName);//读取文件所在路径的文件
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
                try {
                    // Unchecked cast, so a file holding some other serialized type fails here with
                    // ClassCastException, which is not caught.
                    List<Object> objectList = (List<Object>) objectInputStream.readObject();
                    LogUtil.d(TAG, "readObject list:", objectList);
                    return objectList;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    objectInputStream.close();
                    fileInputStream.close();
                    return null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param size 字节大小
     * @description ：字节转换为 KB、MB、GB 的字符串
     */
    public static String bytes2kb(long size) {
        // Pattern "#" prints whole numbers only. The divisions below already truncate, so 1536
        // bytes gives 1K and 3500000 gives 3M.
        DecimalFormat format = new DecimalFormat("#");
        long gbSize = size / GB;
        // Checks largest unit first so the result uses the biggest unit that is at least 1.
        if (gbSize >= 1) {
            return format.format(gbSize) + "G";
        }

        long mbSize = size / MB;
        if (mbSize >= 1) {
            return format.format(mbSize) + "M";
        }

        long kbSize = size / KB;
        if (kbSize >= 1) {
            return format.format(kbSize) + "K";
        }
        return size + "B";
    }

    /**
     * 获取文件大小
     * @param path file path
     */
    public static int getFileSize(String path) {
        File file = new File(path);

        if (file.exists() && file.isFile()) {

            // Length is cast to int, so files of 2 GB or more do not keep their size.
            return (int) file.length();
        }

        // Zero also covers a missing path or a directory.
        return 0;
    }

    /**
     * 获取 assets 下的文件
     */
    public static String getAsset(String fileName) {
        LogUtil.i(TAG, "getAsset:", fileName);
        String result = "";
        // Uses the application-wide context, so BaseUtil.sApp must be set before this is called.
        try (InputStream inputStream = BaseUtil.sApp.getAssets().open(fileName);) {
            byte[] input = new byte[inputStream.available()];
            inputStream.read(input);
            // Decoded as UTF-8. Any exception leaves result as the empty string.
            result = new String(input, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtil.e(TAG, "getAsset err:", e);
        }
        return result;
    }

    public static boolean writeCrashLog(String logPath, String msg) {
        return writeCrashLog(false, logPath, msg);
    }

    public static boolean writeCrashLog(boolean threads, String logPath, String msg) {
        RandomAccessFile raf = null;
        boolean success = false;
        // The entry goes to a file named "threads" or "log" inside logPath, chosen by the threads
        // flag.
        String filePath = StringUtils.jointString(logPath, "/", threads ? "threads" : "log");
        // Each entry is a formatted current timestamp, a colon, then the message.
        String info = StringUtils.jointString(TimeUtil.stampToDate(TimeUtil.getTimeStamp()), ":", msg);
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File f = new File(filePath);
                // Caps the log by deleting it once it exceeds 500 MB. The size comes from
                // getFileSize, so it is in whole megabytes after integer division.
                if (f.exists() && (getFileSize(filePath) / MB > 500)) {
                    f.delete();
                }
                if (!f.exists()) {
                    f = new File(filePath);
                }
                raf = new RandomAccessFile(f, "rw");
                // A newline is put before every entry except the first, so entries are separated
                // and the file has no trailing newline.
                if (raf.length() > 0) {
                    info = StringUtils.jointString("\n", info);
                }
                // Seeks to the end so "rw" mode appends instead of overwriting from the start.
                raf.seek(raf.length());
                raf.write(info.getBytes(), 0, info.getBytes().length);
                // Set only after the write returns, so any exception leaves the result false.
                success = true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();

        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    public static void writeCurCrash(HashMap<String, String> info, String path) {
        // The crash info map is stored in a fixed file named log_temp under path, and each call
        // replaces the previous one.
        String crashLogPath = StringUtils.jointString(path,"/log_temp");
        OutputStream outputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            outputStream = new FileOutputStream(crashLogPath);
            objectOutputStream = new ObjectOutputStream(outputStream); // 将outputSteam作为缓存对象放到ObjectOutputStream中
            objectOutputStream.writeObject(info);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the map written by writeCurCrash. Any failure, including a missing file or wrong type,
     * is swallowed and gives null.
     */
    public static HashMap<String, String> readCurCrash(String path) {
        HashMap<String, String> info = null;
        String crashLogPath = StringUtils.jointString(path,"/log_temp");
        try (InputStream inputStream = new FileInputStream(crashLogPath)) {
            ObjectInputStream objectOutputStream = new ObjectInputStream(inputStream);
            info = (HashMap<String, String>) objectOutputStream.readObject();

        } catch (Exception e) {
        }
        return info;
    }


    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Trailing empty tokens are dropped by split, so "a/b/c.png" gives "c.png" and "a/b/"
        // gives "b".
        String[] tokens = url.split("/");
        // A string made only of slashes, such as "/", splits into an empty array.
        if (tokens.length <= 0) {
            return "";
        }
        return tokens[tokens.length - 1];
    }

    /**
     * Returns the suffix including the dot: "a.txt" gives ".txt".
     */
    public static String getFileSuffix(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        int index = fileName.lastIndexOf(".");
        // A dot at index 0 (".bashrc") or no dot at all gives "".
        if (index <= 0) {
            return "";
        }

        // A trailing dot such as "a." gives "" because nothing follows it.
        if (index + 1 < fileName.length()) {
            return fileName.substring(index, fileName.length());
        }

        return "";
    }

    public static String getCloudDownloadDir() {
        // Public DCIM directory plus a fixed subfolder. Unlike the other path helpers, this one
        // does not create the directory.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "JulinkerRecord";
    }

    public static String getMeetingDetailsPath(Context context, String path) {
        // Prefers external app storage and falls back to internal storage. The returned path is
        // not created here.
        File dir = context.getExternalFilesDir("meeting_details");
        if (dir == null) {
            dir = context.getFilesDir();
        }

        if (dir == null) {
            return "";
        }

        return StringUtils.jointString(dir.getAbsolutePath(), File.separator, path);
    }

    /**
     * Deletes recursively and returns false if the path does not exist.
     */
    public static boolean deleteFile(String strFile) {
        LogUtil.d(TAG, "deleteFile:", strFile, "callStack:", BaseUtil.getCallStack());
        boolean deleteAllSuccess = true;
        File file = new File(strFile);
        if (file.exists()) {
            if (file.isDirectory()) {
                String[] tmp = file.list();
                if (null != tmp) {
                    for (String name : tmp) {
                        if (!deleteFile(strFile + File.separator + name)) {
                            deleteAllSuccess = false;
                        }
                    }
                }
            }
            // Because of && short-circuiting, a directory is only removed when every child was
            // deleted; otherwise the call returns false without trying.
            return deleteAllSuccess && file.delete();
        }
        return false;
    }

    public static String getInternalPath(Context context, @NonNull String path) {
        // Unlike getExternalPath, this result ends with a separator.
        String p = StringUtils.jointString(context.getFilesDir().getAbsolutePath(), File.separator, path, File.separator);
        File file = new File(p);
        // If mkdirs fails, this is only logged, and the path is still returned.
        if (!file.exists() && !file.mkdirs()) {
            LogUtil.d(TAG, "make file fail");
        }
        LogUtil.d(TAG, "getInternalPath path:", p);
        return p;
    }

    public static String getExternalPath(Context context, @NonNull String path) {
        File dir = context.getExternalFilesDir(null);
        // Internal storage is also forced on TV builds (BaseUtil.sIsTv) running API 30 (R) or
        // newer, even when external storage exists.
        if (dir == null || (BaseUtil.sIsTv && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
            dir = context.getFilesDir();
            LogUtil.d(TAG,"getExternalPath path: external storage is not available for now");
        }

        if (dir == null) {
            LogUtil.d(TAG,"getFilesDir path:  not available for now");
            return "";
        }

        // No trailing separator is added, so callers join file names with their own separator.
        String p = dir.getAbsolutePath() + File.separator + path;
        File file = new File(p);
        if (!file.exists() && !file.mkdirs()) {
            LogUtil.d(TAG,"make file fail");
        }
        LogUtil.d(TAG,"getExternalPath path:", p);
        return p;
    }

    /**
     * Passes the app log directory and "/" to LibLog.path, and records the crash directory in
     * BaseConst.LOG_PATH, where other code can read it.
     */
    public static void initLogPath(Context context) {
        LibLog.path(getLogPath(context), "/");
        BaseConst.LOG_PATH = getCrashPath(context);
    }

    /**
     * Removes top-level entries of the app files directory whose names start with a fixed prefix
     * or with the app name. Matching directories are deleted recursively.
     */
    public static void deleteUselessZipFile() {
        File dir = BaseUtil.sApp.getExternalFilesDir("");
        LogUtil.i(TAG, "deleteUselessZipFile dir:", dir);

        if(dir == null){
            dir = BaseUtil.sApp.getFilesDir();
        }

        if(dir==null) {
            return;
        }

        String dirPath = dir.getAbsolutePath();

        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String f : children) {
                    // Matching is by name prefix only, so any file or folder here that starts with
                    // the app name is removed.
                    if(f.startsWith("862fff00fffefff00000fffe") || f.startsWith(BaseUtil.getAppName())){
                        boolean ret = deleteFile(dirPath+File.separator+f);
                        LogUtil.i(TAG, "deleteUselessZipFile f:", f, ",delete:", ret);
                    }
                }
            }
        }
    }

    /**
     * Returns null on any failure. The buffer is sized from available(), and only one read call
     * fills it.
     */
    public static byte[] file2byte(String filePath)
    {
        byte[] buffer = null;
        try
        {
            File file = new File(filePath);
            FileInputStream fis = null;
            fis = new FileInputStream(file);

            byte[] b = new byte[fis.available()];
            fis.read(b);
            buffer = b;
            fis.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Only checks existence, so a directory path also returns true.
     */
    public static boolean isFileExist(String filePath) {
        if(TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }
}
