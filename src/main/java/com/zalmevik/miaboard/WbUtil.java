/*
 * Writes whiteboard bitmaps as PNG files and turns picked-image Uris into readable file paths.
 * saveImage and savePic differ only in the target folder and the file name; both go through
 * writePng. getFilePathByUri first tries the file path, then the MediaStore path, then copies the
 * stream into the cache. encodeUrl percent-encodes only non-ASCII characters.
 */
package com.zalmevik.miaboard;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.solnevia.doodleview.utils.BoardLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 白板图片的保存、临时文件与地址处理
 */
public class WbUtil {
    private static final String TAG = "WbUtil";

    /**
     * 把白板第 index 页保存到图片目录, 文件名为 房间号_页码.png
     */
    public static boolean saveImage(Activity activity, Bitmap bitmap, String roomId, int index) {
        // getExternalFilesDir returns null when external storage is not available, so the app's
        // internal files folder is used instead.
        File dir = activity.getExternalFilesDir("board");
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        // Room "42" and page 3 give "42_3.png"; saving the same room and page again overwrites
        // that file.
        return writePng(bitmap, new File(dir, roomId + "_" + index + ".png"));
    }

    /**
     * 保存为缓存目录中的临时图片, 返回路径
     */
    public static String savePic(Context context, Bitmap bitmap) {
        // Returns null when writing fails, so callers must check the result before using it as a
        // path.
        File file = new File(context.getCacheDir(), "wb_" + System.currentTimeMillis() + ".png");
        return writePng(bitmap, file) ? file.getAbsolutePath() : null;
    }

    public static void deletePic(String path) {
        // A null or empty path is skipped; a failed delete is only logged and not reported to the
        // caller.
        if (!TextUtils.isEmpty(path) && !new File(path).delete()) {
            BoardLog.w(TAG, "deletePic failed:" + path);
        }
    }

    private static boolean writePng(Bitmap bitmap, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect. The try-with-resources
            // block closes the stream on both success and failure.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            BoardLog.e(TAG, "writePng:" + file, e);
            return false;
        }
    }

    /**
     * 选图返回的 Uri 转为可读的文件路径; 取不到路径时复制到缓存目录
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        // Asks for the DATA column. Providers may lack it or reject the query; the
        // RuntimeException is caught and the code moves on to copying.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                // A path that is reported but cannot be read is not returned; the stream copy
                // below is used instead.
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            BoardLog.w(TAG, "query path:" + e);
        }
        // The copy gets a timestamped name with no extension in the cache folder, and the caller
        // owns its cleanup.
        File copy = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            BoardLog.e(TAG, "copy uri:" + uri, e);
            return null;
        }
    }

    /**
     * 对地址中的非 ASCII 字符做 UTF-8 编码, 保留 URL 的结构字符
     */
    public static String encodeUrl(String url) {
        // Steps through code points, so a character outside the BMP is encoded as one unit. ASCII,
        // including spaces and '/', stays as it is. For example, "a/é" becomes "a/%C3%A9". url
        // must not be null.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            int c = url.codePointAt(i);
            i += Character.charCount(c);
            if (c < 128) {
                sb.append((char) c);
            } else {
                try {
                    sb.append(URLEncoder.encode(new String(Character.toChars(c)), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    sb.appendCodePoint(c);
                }
            }
        }
        return sb.toString();
    }
}
