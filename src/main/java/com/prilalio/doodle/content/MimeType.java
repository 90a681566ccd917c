/*
 * Maps a file name, by its extension, to a MIME string and to a small integer category.
 * getFileType and type test suffixes in sequence with case-sensitive endsWith, so "A.JPG" matches
 * nothing. For unmatched names getFileType falls back to PNG while type returns FILE_NONE, so
 * "notes.txt" gives "image/png" and 1.
 */
package com.prilalio.doodle.content;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MimeType {

    /**
     * Marker with no members, placed on the return value of type to tag it as one of the FILE_ int
     * codes.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FILE_TYPE {
    }

    /**
     * Category codes 1 to 9 returned by type; FILE_IMG is returned only for the ".images" suffix.
     */
    public final static int FILE_NONE = 1;
    public final static int FILE_DOC = 2;
    public final static int FILE_PPT = 3;
    public final static int FILE_PDF = 4;
    public final static int FILE_IMG = 5;
    public final static int FILE_JPG = 6;
    public final static int FILE_PNG = 7;
    public final static int FILE_MP4 = 8;
    public final static int FILE_MP3 = 9;

    public final static String JPG = "image/jpeg";
    public final static String PNG = "image/png";
    public final static String TXT = "text/plain";
    public final static String PDF = "application/pdf";
    public final static String XLS = "application/vnd.ms-excel application/x-excel";
    public final static String DOC = "application/msword";
    public final static String PPT = "application/vnd.ms-powerpoint";
    public final static String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public final static String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public final static String PPTX = "application/vnd.openxmlformats-officedocument.presentationml.presentation";

    public final static String AVI = "video/x-msvideo";
    public final static String MOV = "video/quicktime";
    public final static String FLV = "video/x-flv";
    public final static String MP4 = "video/mp4";

    public final static String MP3 = "audio/mp3";
    public final static String WMA = "audio/x-ms-wma";
    public final static String WAV = "audio/wav";
    public final static String M4A = "audio/mp4a-latm";

    /**
     * A null fileName throws NullPointerException at the first endsWith. Testing ".doc" before
     * ".docx" causes no mismatch, because "a.docx" does not end with ".doc".
     */
    public static String getFileType(String fileName) {
        String type;

        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".jpe")) {
            type = JPG;
        } else if (fileName.endsWith(".png")) {
            type = PNG;
        } else if (fileName.endsWith(".pdf")) {
            type = PDF;
        } else if (fileName.endsWith(".doc")) {
            type = DOC;
        } else if (fileName.endsWith(".docx")) {
            type = DOCX;
        } else if (fileName.endsWith(".ppt")) {
            type = PPT;
        } else if (fileName.endsWith(".pptx")) {
            type = PPTX;
        } else if (fileName.endsWith(".mp4")) {
            type = MP4;
        } else if (fileName.endsWith(".mp3")) {
            type = MP3;
        } else if (fileName.endsWith(".wma")) {
            type = WMA;
        } else if (fileName.endsWith(".wav")) {
            type = WAV;
        } else if (fileName.endsWith(".m4a")) {
            type = M4A;
        } else if (fileName.endsWith(".avi")) {
            type = AVI;
        } else if (fileName.endsWith(".mov")) {
            type = MOV;
        } else if (fileName.endsWith(".flv")) {
            type = FLV;
        } else {
            // Unknown or missing extensions, including names with no dot, are reported as PNG.
            type = PNG;
        }
        return type;
    }

    /**
     * Groups extensions coarsely: doc and docx both give FILE_DOC, all four video suffixes give
     * FILE_MP4 and all four audio suffixes give FILE_MP3. So "clip.mov" gives 8 here, while
     * getFileType gives "video/quicktime".
     */
    public static @FILE_TYPE
    int type(String fileName) {
        int type;
        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".jpe")) {
            type = FILE_JPG;
        } else if (fileName.endsWith(".png")) {
            type = FILE_PNG;
        } else if (fileName.endsWith(".pdf")) {
            type = FILE_PDF;
        } else if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
            type = FILE_DOC;
        } else if (fileName.endsWith(".ppt") || fileName.endsWith(".pptx")) {
            type = FILE_PPT;
        } else if (fileName.endsWith(".images")) {
            type = FILE_IMG;

        } else if (fileName.endsWith(".mp4") || fileName.endsWith(".avi")
                || fileName.endsWith(".mov") || fileName.endsWith(".flv")) {
            type = FILE_MP4;
        } else if (fileName.endsWith(".mp3") || fileName.endsWith(".m4a")
                || fileName.endsWith(".wav") || fileName.endsWith(".wma")) {
            type = FILE_MP3;
        } else {
            // Any other name, including an empty string, gives FILE_NONE (1).
            type = FILE_NONE;
        }
        return type;
    }
}
