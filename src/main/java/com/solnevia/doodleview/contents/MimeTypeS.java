/*
 * Maps a file path or URL to a MIME string with getFileType, or to a FILE_ category code with
 * type, in both cases by testing its suffix. Each method checks suffixes in a fixed order with
 * case-sensitive endsWith and returns on the first hit, so .JPG or .Pdf match no branch, and a
 * null argument throws NullPointerException at the first test.
 */
package com.solnevia.doodleview.contents;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MimeTypeS {

    // 暂支持的文件类型
    public static final String PNG = "image/png";
    public static final String JPG = "image/jpeg";
    public static final String PDF = "application/pdf";
    public static final String DOC = "application/msword";
    public static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String PPT = "application/vnd.ms-powerpoint";
    public static final String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    /**
     * Holds two MIME types separated by a space rather than one; neither getFileType nor type ever
     * returns XLS, XLSX or TXT.
     */
    public static final String XLS = "application/vnd.ms-excel application/x-excel";
    public static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String TXT = "text/plain";
    public static final String MP4 = "video/mp4";
    public static final String AVI = "video/x-msvideo";
    public static final String MOV = "video/quicktime";
    public static final String FLV = "video/x-flv";
    public static final String MP3 = "audio/mp3";
    public static final String WMA = "audio/x-ms-wma";
    public static final String WAV = "audio/wav";
    public static final String M4A = "audio/mp4a-latm";

    /**
     * Category codes start at 1; FILE_IMG is returned only for a .images suffix, while .jpg and
     * .png files get FILE_JPG and FILE_PNG.
     */
    public static final int FILE_NONE = 1;
    public static final int FILE_DOC = 2;
    public static final int FILE_PPT = 3;
    public static final int FILE_PDF = 4;
    public static final int FILE_IMG = 5;
    public static final int FILE_JPG = 6;
    public static final int FILE_PNG = 7;
    public static final int FILE_MP4 = 8;
    public static final int FILE_MP3 = 9;

    /**
     * Kept only in source, so it leaves nothing in the class file; it lists no allowed values and
     * constrains nothing by itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FILE_TYPE {
    }

    // 通过后缀获取类型
    public static String getFileType(String fileUrl) {//将要保存图片的路径
        // No suffix tested here ends another, so a name can match only one branch; for example,
        // report.docx fails .doc because it ends in x, then matches .docx and returns DOCX.
        if (fileUrl.endsWith(".jpg") || fileUrl.endsWith(".jpeg") || fileUrl.endsWith(".jpe")) {
            return JPG;
        } else if (fileUrl.endsWith(".png")) {
            return PNG;
        } else if (fileUrl.endsWith(".pdf")) {
            return PDF;
        } else if (fileUrl.endsWith(".doc")) {
            return DOC;
        } else if (fileUrl.endsWith(".docx")) {
            return DOCX;
        } else if (fileUrl.endsWith(".ppt")) {
            return PPT;
        } else if (fileUrl.endsWith(".pptx")) {
            return PPTX;
        } else if (fileUrl.endsWith(".mp4")) {
            return MP4;
        } else if (fileUrl.endsWith(".mp3")) {
            return MP3;
        } else if (fileUrl.endsWith(".wma")) {
            return WMA;
        } else if (fileUrl.endsWith(".wav")) {
            return WAV;
        } else if (fileUrl.endsWith(".m4a")) {
            return M4A;
        }else if (fileUrl.endsWith(".avi")) {
            return AVI;
        }else if (fileUrl.endsWith(".mov")) {
            return MOV;
        }else if (fileUrl.endsWith(".flv")) {
            return FLV;
        }
        // Every unmatched name falls back to PNG, including a name with no suffix; notes.txt gives
        // image/png even though a TXT constant exists.
        return PNG;
    }

    // 通过后缀获取类型
    public static int type(String fileUrl) {//将要保存图片的路径
        // Several suffixes share one code: .avi, .mov and .flv give FILE_MP4, and .m4a and .wav
        // give FILE_MP3, as does .wma.
        if (fileUrl.endsWith(".jpg") || fileUrl.endsWith(".jpeg") || fileUrl.endsWith(".jpe")) {
            return FILE_JPG;
        } else if (fileUrl.endsWith(".png")) {
            return FILE_PNG;
        } else if (fileUrl.endsWith(".pdf")) {
            return FILE_PDF;
        } else if (fileUrl.endsWith(".doc")) {
            return FILE_DOC;
        } else if (fileUrl.endsWith(".docx")) {
            return FILE_DOC;
        } else if (fileUrl.endsWith(".ppt")) {
            return FILE_PPT;
        } else if (fileUrl.endsWith(".pptx")) {
            return FILE_PPT;
        } else if (fileUrl.endsWith(".images")) {
            // Matches only the literal suffix .images; a .gif or .webp file falls through to
            // FILE_NONE.
            return FILE_IMG;
        } else if (fileUrl.endsWith(".mp4")) {
            return FILE_MP4;
        } else if (fileUrl.endsWith(".avi")) {
            return FILE_MP4;
        } else if (fileUrl.endsWith(".mov")) {
            return FILE_MP4;
        }else if (fileUrl.endsWith(".flv")) {
            return FILE_MP4;
        }else if (fileUrl.endsWith(".mp3")) {
            return FILE_MP3;
        }else if (fileUrl.endsWith(".m4a")) {
            return FILE_MP3;
        }else if (fileUrl.endsWith(".wav")) {
            return FILE_MP3;
        }else if (fileUrl.endsWith(".wma")) {
            return FILE_MP3;
        }
        // Unknown suffixes give FILE_NONE (1), so for notes.txt this method returns FILE_NONE
        // while getFileType returns image/png.
        return FILE_NONE;
    }
}
