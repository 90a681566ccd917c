/*
 * Computes an MD5 hash of a file and renders digest bytes as lowercase hex. md5sum streams the
 * file into MessageDigest, then passes the digest to toHexString, which emits two characters per
 * byte; any error gives null.
 */
package tv.quaritix.android.appupdate.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5工具类
 * <br/> ********************************************************
 */
public class Md5 {
    private static final String TAG = Md5.class.getSimpleName() + "Tag";
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 转码
     *
     * @param bs 字节数组
     * @return 转码后的出串
     */
    public static String toHexString(byte[] bs) {
        // Each byte becomes two characters, high nibble first; masking avoids sign extension, so
        // byte -1 (0xFF) gives "ff" and 0x3F gives "3f". The output is always twice the input
        // length.
        StringBuilder sb = new StringBuilder(bs.length * 2);
        for (int i = 0; i < bs.length; i++) {
            sb.append(HEX_DIGITS[(bs[i] & 0xf0) >>> 4]);
            sb.append(HEX_DIGITS[(bs[i] & 0x0f)]);
        }
        return sb.toString();
    }

    /**
     * MD5算法
     *
     * @param filePath 文件路径 例：filePath = "/sdcard/cmcc.jpg";
     * @return MD5算法计算后的MD5码值
     */
    public static String md5sum(String filePath) {
        InputStream fis = null;
        byte[] buffer = new byte[1024];
        int numRead;
        try {
            fis = new FileInputStream(filePath);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The file is read in 1024-byte chunks until read reports end of stream, so large
            // files are hashed without loading them whole.
            while ((numRead = fis.read(buffer)) > 0) {
                md5.update(buffer, 0, numRead);
            }
            fis.close();
            return toHexString(md5.digest());
        } catch (Exception e) {
            SUSLog.d(TAG, "md5error");
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
