/*
 * Supplies data for camera UI controls. It collects local raw H.264/H.265 stream files, refills
 * spinner adapters with the color formats, profiles or levels MediaUtil reports for an encoder,
 * and picks a spinner's default entry by finding a period value in a VideoConstant table. The
 * methods are independent static helpers with no shared state.
 */
package com.zalmezo.camera;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.zalmezo.base.contant.VideoConstant;
import com.zalmezo.base.util.MediaUtil;

import java.io.File;
import java.util.List;

public class UIUtils {
    /**
     * Appends rather than replaces, so entries already in the lists are kept; a folder that does
     * not exist leaves both lists unchanged.
     */
    public static void getLocalStreamFileList(String folderPath, List<String> fileNameList, List<String> filePathList) {
        File folder = new File(folderPath);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            // listFiles() returns null when the path is not a readable directory
            if (files == null) {
                return;
            }
            // listFiles guarantees no order, so the lists follow whatever order the file system
            // returns.
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isFile()) {
                    String filePath = file.getAbsolutePath();
                    // The suffix test is case-sensitive, so a file named clip.H264 is skipped.
                    if (filePath.endsWith(".h264") || filePath.endsWith(".h265")) {
                        // Both lists receive the same absolute path, so they stay the same length
                        // and aligned by index.
                        fileNameList.add(filePath);
                        filePathList.add(filePath);
                    }
                }
            }
        }
    }

    public static void updateEncoderColorFormatSupport(MediaCodecInfo mediaCodecInfo,
                                                       Context activity,
                                                       List<String> titles,
                                                       List<Integer> values,
                                                       ArrayAdapter<String> arrayAdapter) {
        // Clearing both lists before the MediaUtil call keeps entries from an earlier codec out of
        // the new result.
        titles.clear();
        values.clear();
        String mimeType = MediaUtil.getMediaCodecMimeType(mediaCodecInfo);
        MediaUtil.getEncoderColorFormatSupported(mediaCodecInfo, mimeType, titles, values);
        // The adapter is rebuilt from titles only after MediaUtil has run, so the spinner shows
        // what titles holds at that point.
        arrayAdapter.clear();
        arrayAdapter.addAll(titles);
        arrayAdapter.notifyDataSetChanged();
    }

    public static void updateEncoderProfileSupport(MediaCodecInfo mediaCodecInfo,
                                                   Context activity,
                                                   List<String> titles,
                                                   List<Integer> values,
                                                   ArrayAdapter<String> arrayAdapter) {
        // Uses the same clear, query and copy order as the color-format method, but asks MediaUtil
        // for profiles.
        titles.clear();
        values.clear();
        String mimeType = MediaUtil.getMediaCodecMimeType(mediaCodecInfo);
        MediaUtil.getEncoderProfileSupported(mediaCodecInfo, mimeType, titles, values);
        arrayAdapter.clear();
        arrayAdapter.addAll(titles);
        arrayAdapter.notifyDataSetChanged();
    }

    public static void updateEncoderLevelSupport(MediaCodecInfo mediaCodecInfo,
                                                 int profile,
                                                 Context activity,
                                                 List<String> titles,
                                                 List<Integer> values,
                                                 ArrayAdapter<String> arrayAdapter) {
        titles.clear();
        values.clear();
        String mimeType = MediaUtil.getMediaCodecMimeType(mediaCodecInfo);
        // The profile argument is passed to MediaUtil along with the codec and its MIME type.
        MediaUtil.getEncoderLevelSupported(mediaCodecInfo, mimeType, profile, titles, values);
        arrayAdapter.clear();
        arrayAdapter.addAll(titles);
        arrayAdapter.notifyDataSetChanged();
    }


    public static void setDefaultIFramePeriod(int iFramePeriod, Spinner iFramePeriodSpinner) {
        int defaultSelectedIndex = 0;
        int index = -1;
        // The loop has no break, so if the table holds duplicate values, the last matching index
        // wins.
        for (int i = 0; i < VideoConstant.ListEncoderIFramePeriodValue.length; i++) {
            if (iFramePeriod == VideoConstant.ListEncoderIFramePeriodValue[i]) {
                index = i;
            }
        }
        // With no match, index 0 is selected: a period absent from ListEncoderIFramePeriodValue
        // selects the first entry, while a match at index 3 selects position 3.
        defaultSelectedIndex = index >= 0 ? index : defaultSelectedIndex;
        iFramePeriodSpinner.setSelection(defaultSelectedIndex);
    }

    /**
     * Mirrors setDefaultIFramePeriod against ListForceIFrameRequestPeriodValue: the last matching
     * index is selected, or 0 when the value is absent.
     */
    public static void setDefaultForceIFrameRequestPeriod(int forceIFrameRequestPeriod, Spinner forceIFrameRequestPeriodSpinner) {
        int defaultSelectedIndex = 0;
        int index = -1;
        for (int i = 0; i < VideoConstant.ListForceIFrameRequestPeriodValue.length; i++) {
            if (forceIFrameRequestPeriod == VideoConstant.ListForceIFrameRequestPeriodValue[i]) {
                index = i;
            }
        }
        defaultSelectedIndex = index >= 0 ? index : defaultSelectedIndex;
        forceIFrameRequestPeriodSpinner.setSelection(defaultSelectedIndex);
    }
}
