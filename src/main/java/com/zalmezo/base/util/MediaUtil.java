/*
 * Queries the platform MediaCodecList for video encoders and decoders and reports their MIME
 * types, colour formats, profiles and levels. It also turns numeric format codes into readable
 * labels and fills raw YUV 4:2:0 test frames. The query methods walk every codec index, keep only
 * the encoder or the decoder side, and append matches to lists the caller supplies, which they
 * never clear; each pair of name and value lists is appended to together so the two stay
 * index-aligned. Profile and level values are translated through parallel name and value tables in
 * VideoConstant. The methods share no mutable state, only constants, and log through LogUtil as
 * they go.
 */
package com.zalmezo.base.util;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.zalmezo.base.contant.VideoConstant;

import java.util.Arrays;
import java.util.List;

public class MediaUtil {
    private static final String TAG = "MediaUtil";

    /**
     * Sample intensities that generateFrame writes into the Y, U and V planes inside the moving
     * block; everything else stays zero. When cast to byte, values above 127 wrap, so 160 is
     * stored as -96 and 200 as -56, keeping the same unsigned bit pattern.
     */
    private static final int TEST_Y = 120;                  // Y plane
    private static final int TEST_U = 160;                  // U plane
    private static final int TEST_V = 200;                  // V plane

    // OMX_COLOR_FormatVendorMTKYUV
    public static final int OMX_COLOR_FormatVendorMTKYUV = 0x7F000001;
    /**
     * These vendor colour-format codes, together with the one above, are not defined in
     * MediaCodecInfo.CodecCapabilities; they are declared so the colour-format switches below can
     * match them by value.
     */
    public static final int OMX_MTK_COLOR_FormatYV12 = 0x7F000200;
    public static final int OMX_MTK_COLOR_FormatBitStream = 0x7F000300;

    /**
     * Maps an android.graphics.ImageFormat code to its constant name and always appends the raw
     * code in hex, so unknown codes stay identifiable. For example, -1 gives "???(0xffffffff)",
     * because Integer.toHexString prints the two's-complement bits.
     */
    public static String getPreviewImageFormatName(int imageFormat) {
        String s;
        switch (imageFormat) {
            case ImageFormat.JPEG: {
                s = "ImageFormat_JPEG";
                break;
            }
            case ImageFormat.YV12: {
                s = "ImageFormat_YV12";
                break;
            }
            case ImageFormat.NV21: {
                s = "ImageFormat_NV21";
                break;
            }
            case ImageFormat.YUY2: {
                s = "ImageFormat_YUY2";
                break;
            }
            case ImageFormat.NV16: {
                s = "ImageFormat_NV16";
                break;
            }
            case ImageFormat.YUV_420_888: {
                s = "ImageFormat_YUV_420_888";
                break;
            }
            case ImageFormat.YUV_422_888: {
                s = "ImageFormat_YUV_422_888";
                break;
            }
            case ImageFormat.YUV_444_888: {
                s = "ImageFormat_YUV_444_888";
                break;
            }
            default:
                s = "???";
        }

        s = s + "(0x" + Integer.toHexString(imageFormat) + ")";
        return s;
    }

    /**
     * Uses the same scheme as getPreviewImageFormatName, but for MediaCodec colour formats. Known
     * CodecCapabilities constants and the vendor codes declared above map to a name, anything else
     * maps to "???", and the hex code is always appended. Because the suffix makes each label
     * unique to its value, getEncoderColorFormatSupported can deduplicate on the label alone.
     */
    public static String getMediaCodecColorFormatName(int colorFormat) {
        String s;
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatMonochrome: {
                s = "COLOR_FormatMonochrome";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format8bitRGB332: {
                s = "COLOR_Format8bitRGB332";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format12bitRGB444: {
                s = "COLOR_Format12bitRGB444";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitARGB4444: {
                s = "COLOR_Format16bitARGB4444";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitARGB1555: {
                s = "COLOR_Format16bitARGB1555";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitRGB565: {
                s = "COLOR_Format16bitRGB565";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitBGR565: {
                s = "COLOR_Format16bitBGR565";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format18bitRGB666: {
                s = "COLOR_Format18bitRGB666";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format18bitARGB1665: {
                s = "COLOR_Format18bitARGB1665";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format19bitARGB1666: {
                s = "COLOR_Format19bitARGB1666";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24bitRGB888: {
                s = "COLOR_Format24bitRGB888";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24bitBGR888: {
                s = "COLOR_Format24bitBGR888";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24bitARGB1887: {
                s = "COLOR_Format24bitARGB1887";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format25bitARGB1888: {
                s = "COLOR_Format25bitARGB1888";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitBGRA8888: {
                s = "COLOR_Format32bitBGRA8888";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitARGB8888: {
                s = "COLOR_Format32bitARGB8888";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411Planar: {
                s = "COLOR_FormatYUV411Planar";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411PackedPlanar: {
                s = "COLOR_FormatYUV411PackedPlanar";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar: {
                s = "COLOR_FormatYUV420Planar";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar: {
                s = "COLOR_FormatYUV420PackedPlanar";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar: {
                s = "COLOR_FormatYUV420SemiPlanar";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Planar: {
                s = "COLOR_FormatYUV422Planar";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422PackedPlanar: {
                s = "COLOR_FormatYUV422PackedPlanar";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422SemiPlanar: {
                s = "COLOR_FormatYUV422SemiPlanar";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr: {
                s = "COLOR_FormatYCbYCr";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCrYCb: {
                s = "COLOR_FormatYCrYCb";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatCbYCrY: {
                s = "COLOR_FormatCbYCrY";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatCrYCbY: {
                s = "COLOR_FormatCrYCbY";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV444Interleaved: {
                s = "COLOR_FormatYUV444Interleaved";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRawBayer8bit: {
                s = "COLOR_FormatRawBayer8bit";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRawBayer10bit: {
                s = "COLOR_FormatRawBayer10bit";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRawBayer8bitcompressed: {
                s = "COLOR_FormatRawBayer8bitcompressed";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL2: {
                s = "COLOR_FormatL2";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL4: {
                s = "COLOR_FormatL4";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL8: {
                s = "COLOR_FormatL8";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL16: {
                s = "COLOR_FormatL16";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL24: {
                s = "COLOR_FormatL24";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL32: {
                s = "COLOR_FormatL32";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar: {
                s = "COLOR_FormatYUV420PackedSemiPlanar";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422PackedSemiPlanar: {
                s = "COLOR_FormatYUV422PackedSemiPlanar";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format18BitBGR666: {
                s = "COLOR_Format18BitBGR666";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24BitARGB6666: {
                s = "COLOR_Format24BitARGB6666";
                break;
            }
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24BitABGR6666: {
                s = "COLOR_Format24BitABGR6666";
                break;
            }

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible: {
                s = "COLOR_FormatYUV420Flexible";
                break;
            }

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBFlexible: {
                s = "COLOR_FormatRGBFlexible";
                break;
            }

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBAFlexible: {
                s = "COLOR_FormatRGBAFlexible";
                break;
            }

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV444Flexible: {
                s = "COLOR_FormatYUV444Flexible";
                break;
            }

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Flexible: {
                s = "COLOR_FormatYUV422Flexible";
                break;
            }

            case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar: {
                s = "COLOR_QCOM_FormatYUV420SemiPlanar";
                break;
            }

            case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface: {
                s = "COLOR_FormatSurface";
                break;
            }

            case OMX_COLOR_FormatVendorMTKYUV: {
                s = "OMX_COLOR_FormatVendorMTKYUV";
                break;
            }

            case OMX_MTK_COLOR_FormatYV12: {
                s = "MTK_COLOR_FormatYV12";
                break;
            }

            case OMX_MTK_COLOR_FormatBitStream: {
                s = "MTK_COLOR_FormatBitStream";
                break;
            }

            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar: {
                s = "COLOR_TI_FormatYUV420PackedSemiPlanar";
                break;
            }

            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitABGR8888: {
                s = "COLOR_Format32bitABGR8888";
                break;
            }

            default:
                s = "???";
        }
        s = s + "(0x" + Integer.toHexString(colorFormat) + ")";
        return s;
    }

    /**
     * android支持的编码组件
     */
    public static void getEncoderSupported(List<String> codecName, List<MediaCodecInfo> mediaCodecInfo) {
        // Appends each codec that is an encoder and advertises at least one MIME type accepted by
        // isSupportedVideoMimeType. A codec is appended once per matching type, so one that lists
        // both AVC and HEVC appears twice. Both lists are added to together, so codecName.get(k)
        // names mediaCodecInfo.get(k) as long as the lists start aligned. Every codec, encoder or
        // decoder, is logged at verbose level before the encoder filter is applied.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            LogUtil.v(TAG, "supported codec : ", codecInfo.getName());

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (isSupportedVideoMimeType(types[j])) {
                    LogUtil.i(TAG, "supported encodec : ", codecInfo.getName(), " mime type:", types[j]);
                    codecName.add(codecInfo.getName());
                    mediaCodecInfo.add(codecInfo);
                }
            }
        }
    }

    /**
     * android支持的h.265编码组件
     */
    public static void getH265EncoderSupported(List<String> codecName, List<MediaCodecInfo> mediaCodecInfo) {

        // Works like getEncoderSupported, but keeps only encoders that list the HEVC MIME type
        // exactly; String.equals is case-sensitive. The lists are appended to and not cleared, so
        // calling twice with the same lists doubles every entry.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {

                if (types[j].equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) //编码h265
                {
                    LogUtil.i(TAG, "supported h265 encodec : ", codecInfo.getName());
                    codecName.add(codecInfo.getName());
                    mediaCodecInfo.add(codecInfo);
                }
            }
        }
    }

    /**
     * android支持的h.264编码组件
     */
    public static void getH264EncoderSupported(List<String> codecName, List<MediaCodecInfo> mediaCodecInfo) {

        // H.264 counterpart of getH265EncoderSupported, matching MediaFormat.MIMETYPE_VIDEO_AVC;
        // both adds happen together for each hit, which keeps the two lists aligned.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {

                if (types[j].equals(MediaFormat.MIMETYPE_VIDEO_AVC)) //编码h264
                {
                    LogUtil.i(TAG, "supported h264 encodec : ", codecInfo.getName());
                    codecName.add(codecInfo.getName());
                    mediaCodecInfo.add(codecInfo);
                }
            }
        }
    }

    /**
     * Returns the first supported type of codecInfo, in the codec's own order, that
     * isSupportedVideoMimeType accepts. When the codec lists none, the result is an empty string
     * rather than null.
     */
    public static String getMediaCodecMimeType(MediaCodecInfo codecInfo) {
        String[] types = codecInfo.getSupportedTypes();
        for (int j = 0; j < types.length; j++) {
            if (isSupportedVideoMimeType(types[j])) {
                return types[j];
            }
        }

        return "";
    }


    /**
     * 支持的颜色格式
     */
    public static void getEncoderColorFormatSupported(MediaCodecInfo mediaCodecInfo, String type, List<String> formatName, List<Integer> formatInt) {
        // Appends the colour formats the codec reports for type, in the reported order, skipping
        // any whose label is already in formatName, including labels left there by earlier calls.
        // Since every label ends with the hex code, this deduplicates by numeric value, and
        // formatName.get(k) labels formatInt.get(k). getCapabilitiesForType throws
        // IllegalArgumentException when the codec does not support type, so type should come from
        // this codec's own supported types.
        MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(type);
        for (int j = 0; j < capabilities.colorFormats.length; j++) {
            String cf = MediaUtil.getMediaCodecColorFormatName(capabilities.colorFormats[j]);
            if (!formatName.contains(cf)) {
                LogUtil.i(TAG, "supported colorformat : ", cf);
                formatName.add(cf);
                formatInt.add(capabilities.colorFormats[j]);
            }
        }
    }

    /**
     * 支持的编码的Profile
     */
    public static void getEncoderProfileSupported(MediaCodecInfo mediaCodecInfo, String type, List<String> profileName, List<Integer> profileInt) {
        // Collects the distinct profiles the codec advertises for type, keeping only those found
        // in the VideoConstant profile tables. A recognised profile listed at several levels is
        // added once, because profileInt is checked first. An unrecognised profile is logged but
        // never added. For a type other than AVC or HEVC nothing is added, since
        // findRecognizedProfile then returns -1.
        MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(type);
        for (int j = 0; j < capabilities.profileLevels.length; j++) {
            if (!profileInt.contains(capabilities.profileLevels[j].profile)) {
                LogUtil.i(TAG, "supported profile: ", capabilities.profileLevels[j].profile);
                // The returned index is applied to the name table for the same type, so each
                // VideoConstant value table and its name table must share order and length. The
                // type branches here mirror those in findRecognizedProfile, which keeps
                // profileName and profileInt aligned.
                int preIdx = findRecognizedProfile(type, capabilities.profileLevels[j].profile);
                if (preIdx >= 0) {
                    if (type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) //编码h264
                    {
                        profileName.add(VideoConstant.ListEncoderH264ProfileName[preIdx]);
                    } else if (type.equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) //编码h265
                    {
                        profileName.add(VideoConstant.ListEncoderH265ProfileName[preIdx]);
                    }

                    profileInt.add(capabilities.profileLevels[j].profile);
                }
            }
        }
    }

    /**
     * Performs a linear search for profile in the value table for type and returns its index. It
     * returns -1 when the value is absent or the type is neither AVC nor HEVC. If a value repeats,
     * the first index wins.
     */
    private static int findRecognizedProfile(String type, int profile) {
        if (type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) //编码h264
        {
            for (int i = 0; i < VideoConstant.ListEncoderH264ProfileValue.length; i++) {
                if (profile == VideoConstant.ListEncoderH264ProfileValue[i]) {
                    return i;
                }
            }
        } else if (type.equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) //编码h265
        {
            for (int i = 0; i < VideoConstant.ListEncoderH265ProfileValue.length; i++) {
                if (profile == VideoConstant.ListEncoderH265ProfileValue[i]) {
                    return i;
                }
            }
        }
        return -1;
    }


    /**
     * 支持的编码的Level
     */
    public static void getEncoderLevelSupported(MediaCodecInfo mediaCodecInfo, String type, int profile, List<String> levelName, List<Integer> levelInt) {
        // Works like getEncoderProfileSupported, but for levels. Only profileLevels entries whose
        // profile equals the given one are considered, and each recognised level is added once.
        // For example, a codec listing (P, L1), (P, L2) and (Q, L1) with profile P gives levelInt
        // L1 then L2, provided both appear in the level table for type.
        MediaCodecInfo.CodecCapabilities capabilities = mediaCodecInfo.getCapabilitiesForType(type);
        for (int j = 0; j < capabilities.profileLevels.length; j++) {
            if (capabilities.profileLevels[j].profile == profile) {
                if (!levelInt.contains(capabilities.profileLevels[j].level)) {
                    LogUtil.i(TAG, "supported profile:", profile, " level:", capabilities.profileLevels[j].level);
                    // A result of -1 leaves the level out of both lists, so levelName and levelInt
                    // stay aligned.
                    int preIdx = findRecognizedLevel(type, capabilities.profileLevels[j].level);
                    if (preIdx >= 0) {
                        if (type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) //编码h264
                        {
                            levelName.add(VideoConstant.ListEncoderH264LevelName[preIdx]);
                        } else if (type.equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) //编码h265
                        {
                            levelName.add(VideoConstant.ListEncoderH265LevelName[preIdx]);
                        }

                        levelInt.add(capabilities.profileLevels[j].level);
                    }
                }
            }
        }
    }

    /**
     * Level counterpart of findRecognizedProfile: a linear search in the AVC or HEVC level value
     * table, returning -1 when the level is not found or for any other type.
     */
    private static int findRecognizedLevel(String type, int level) {
        if (type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) //编码h264
        {
            for (int i = 0; i < VideoConstant.ListEncoderH264LevelValue.length; i++) {
                if (level == VideoConstant.ListEncoderH264LevelValue[i]) {
                    return i;
                }
            }
        } else if (type.equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) //编码h265
        {
            for (int i = 0; i < VideoConstant.ListEncoderH265LevelValue.length; i++) {
                if (level == VideoConstant.ListEncoderH265LevelValue[i]) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * android支持的解码组件
     */
    public static void getDecoderSupported(List<String> codecName, List<MediaCodecInfo> mediaCodecInfo) {

        // Decoder counterpart of getEncoderSupported: it skips encoders, appends each decoder once
        // per supported video MIME type, and adds to both lists together.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (isSupportedVideoMimeType(types[j])) {
                    LogUtil.i(TAG, "supported decodec: ", codecInfo.getName(), " mime type:", types[j]);
                    codecName.add(codecInfo.getName());
                    mediaCodecInfo.add(codecInfo);
                }
            }
        }
    }

    /**
     * android支持的H264解码组件
     */
    public static void getH264DecoderSupported(List<String> codecName, List<MediaCodecInfo> mediaCodecInfo) {
        // Appends decoders that list the AVC MIME type exactly, one entry per match, without
        // clearing the lists first.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equals(MediaFormat.MIMETYPE_VIDEO_AVC)) //h264
                {
                    LogUtil.i(TAG, "supported h265 decodec : ", codecInfo.getName());
                    codecName.add(codecInfo.getName());
                    mediaCodecInfo.add(codecInfo);
                }
            }
        }
    }

    /**
     * android支持的H265解码组件
     */
    public static void getH265DecoderSupported(List<String> codecName, List<MediaCodecInfo> mediaCodecInfo) {
        // Appends decoders that list the HEVC MIME type exactly, in the same way as
        // getH264DecoderSupported.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equals(MediaFormat.MIMETYPE_VIDEO_HEVC)) //h265
                {
                    LogUtil.i(TAG, "supported decodec : ", codecInfo.getName());
                    codecName.add(codecInfo.getName());
                    mediaCodecInfo.add(codecInfo);
                }
            }
        }
    }


    /**
     * Accepts exactly five MIME types, AVC, HEVC, H.263, VP8 and VP9, compared case-sensitively;
     * any other type, audio included, is rejected. This decides which codecs the general listings
     * report and which type getMediaCodecMimeType returns.
     */
    private static boolean isSupportedVideoMimeType(String mimeType) {
        if (mimeType.equals(MediaFormat.MIMETYPE_VIDEO_AVC) ||
                mimeType.equals(MediaFormat.MIMETYPE_VIDEO_HEVC) ||
                mimeType.equals(MediaFormat.MIMETYPE_VIDEO_H263) ||
                mimeType.equals(MediaFormat.MIMETYPE_VIDEO_VP8) ||
                mimeType.equals(MediaFormat.MIMETYPE_VIDEO_VP9)) {
            return true;
        }

        return false;
    }


    /**
     * 编码组件是否支持指定的编码颜色格式
     *
     * @param mimeType
     * @param colorFormat
     */
    public static MediaCodecInfo isEncoderSupported(String mimeType, int colorFormat) {

        // Returns the first encoder in MediaCodecList order that lists mimeType, but only if that
        // encoder also reports colorFormat; otherwise it returns null. Only that first encoder is
        // checked for the colour format, so a later encoder is never considered. Every colour
        // format of the chosen encoder is logged.
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        // The codecInfo == null condition ends the scan at the first encoder that lists mimeType.
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!mediaCodecInfo.isEncoder()) {
                continue;
            }

            boolean support = false;
            String[] types = mediaCodecInfo.getSupportedTypes();
            // The scan of types stops once the type is found, so types after the match are neither
            // compared nor logged.
            for (int j = 0; j < types.length && support == false; j++) {
                if (types[j].equals(mimeType)) {
                    support = true;
                }

                LogUtil.i(TAG, "supported codec:", types[j]);
            }

            if (support) {
                codecInfo = mediaCodecInfo;
            }
        }

        if (codecInfo == null) {
            LogUtil.e(TAG, "encoder not found");
            return null;
        }

        LogUtil.i(TAG, "using codec : ", codecInfo.getName());

        // The chosen codec was picked for listing mimeType, so its capabilities exist for that
        // type. The loop below runs to the end even after a match, so that every format gets
        // logged.
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        boolean useColorFormat = false;
        for (int j = 0; j < capabilities.colorFormats.length; j++) {
            int cf = capabilities.colorFormats[j];
            if (colorFormat == capabilities.colorFormats[j]) {
                useColorFormat = true;
            }

            LogUtil.i(TAG, "supported colorformat : ", MediaUtil.getMediaCodecColorFormatName(cf));
        }

        if (useColorFormat) {
            LogUtil.i(TAG, "using colorformat : ", MediaUtil.getMediaCodecColorFormatName(colorFormat));
        }

        return useColorFormat ? codecInfo : null;
    }

    /**
     * 解码组件是否支持指定的编码颜色格式
     *
     * @param mimeType
     * @param colorFormat
     */
    public static MediaCodecInfo isDecoderSupported(String mimeType, int colorFormat) {
        // Decoder twin of isEncoderSupported. It applies the same first-match rule over decoders
        // only, then checks that the chosen decoder reports colorFormat for mimeType, returning
        // null when either step fails.
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            if (mediaCodecInfo.isEncoder()) {
                continue;
            }

            boolean support = false;
            String[] types = mediaCodecInfo.getSupportedTypes();
            for (int j = 0; j < types.length && support == false; j++) {
                if (types[j].equals(mimeType)) {
                    support = true;
                }

                LogUtil.i(TAG, "supported codec:", types[j]);
            }

            if (support) {
                codecInfo = mediaCodecInfo;
            }
        }

        if (codecInfo == null) {
            LogUtil.e(TAG, "decoder not found");
            return null;
        }

        LogUtil.i(TAG, "using codec : ", codecInfo.getName());

        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
        boolean useColorFormat = false;
        for (int j = 0; j < capabilities.colorFormats.length; j++) {
            int cf = capabilities.colorFormats[j];
            if (colorFormat == capabilities.colorFormats[j]) {
                useColorFormat = true;
            }

            LogUtil.i(TAG, "supported colorformat : ", MediaUtil.getMediaCodecColorFormatName(cf));
        }

        if (useColorFormat) {
            LogUtil.i(TAG, "using colorformat : ", MediaUtil.getMediaCodecColorFormatName(colorFormat));
        }

        return useColorFormat ? codecInfo : null;
    }

    /**
     * Generates a frame of YUV test data: a flat block whose position depends on the frame index.
     */
    public static void generateFrame(int frameIndex, int width, int height, int colorFormat, byte[] frameData) {
        // frameData must hold a full 4:2:0 frame of width * height * 3 / 2 bytes, and width and
        // height should be even so that the chroma offsets land on whole samples. HALF_WIDTH is
        // the row stride of each planar chroma plane. Multiplied by an even y, it also gives the
        // row offset into the interleaved plane.
        final int HALF_WIDTH = width / 2;
        boolean semiPlanar = isSemiPlanarYUV(colorFormat);

        // Set to zero.  In YUV this is a dull green.
        Arrays.fill(frameData, (byte) 0);

        int startX, startY, countX, countY;

        // The block repeats on an eight-frame cycle. frameIndex must not be negative: Java's %
        // keeps the sign, so a negative index would give a negative startX.
        frameIndex %= 8;

        // Traced for width 64 and height 48, the block is 16x24. Indices 0 to 3 place it on the
        // top half at x = 0, 16, 32 and 48. Indices 4 to 7 place it on the bottom half, from y =
        // 24, at x = 48, 32, 16 and 0. So index 5 covers x 32..47 and y 24..47.
        if (frameIndex < 4) {
            // Block in the top half, moving right as the index grows.
            // This solid block should be quite easy to encode. Note: It makes sense to test with width/height that is
            // multiple of 16 in this test.
            startX = frameIndex * (width / 4);
            startY = 0;
        } else {
            // Block in the bottom half, moving back left as the index grows.
            startX = (7 - frameIndex) * (width / 4);
            startY = height / 2;
        }


        // countX and countY are the inclusive last column and row of the block, not sizes. The
        // loops walk down to startX and startY; each pixel write is independent, so the order does
        // not change the result.
        countX = (startX + width / 4 - 1);
        countY = (startY + height / 2 - 1);
        for (int y = countY; y >= startY; --y) {
            for (int x = countX; x >= startX; --x) {
                if (semiPlanar) {
                    // a brute-force approach of setting semi-planar frames

                    // full-resolution Y plane
                    frameData[y * width + x] = (byte) TEST_Y;
                    // Chroma is written once per 2x2 block, at its even-x, even-y corner. With
                    // width 64 and height 48, pixel (32, 24) puts U at 3072 + 24*32 + 32 = 3872
                    // and V at 3873, because row y/2 = 12 of the interleaved plane starts 12*64 =
                    // 768 bytes past the luma.
                    if (((x & 1) == 0) && ((y & 1) == 0)) {
                        // interleaved U and V plane subsampled by 4
                        frameData[width * height + y * HALF_WIDTH + (x) + 0] = (byte) TEST_U;
                        frameData[width * height + y * HALF_WIDTH + (x) + 1] = (byte) TEST_V;
                    }
                } else {
                    // a brute-force approach of setting planar frames

                    // full-resolution Y plane
                    frameData[y * width + x] = (byte) TEST_Y;
                    // In the planar layout, a quarter-size U plane follows the luma, and a
                    // quarter-size V plane starts HALF_WIDTH * (height / 2) bytes after that. For
                    // width 64, height 48 and pixel (32, 24), U goes to 3072 + 12*32 + 16 = 3472
                    // and V goes to 3072 + 768 + 400 = 4240.
                    if (((x & 1) == 0) && ((y & 1) == 0)) {
                        // U and V plane subsampled by 4
                        frameData[width * height + (y / 2) * HALF_WIDTH + (x / 2)] = (byte) TEST_U;
                        frameData[width * height + HALF_WIDTH * (height / 2) + (y / 2) * HALF_WIDTH + (x / 2)] = (byte) TEST_V;
                    }
                }
            }
        }
    }

    private static boolean isRecognizedFormat(int colorFormat) {
        switch (colorFormat) {
            // these are the formats we know how to handle
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case OMX_MTK_COLOR_FormatYV12:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only these five YUV 4:2:0 codes are classified. Every other code, vendor ones included,
     * falls to the default, and generateFrame then writes it with the planar layout.
     */
    private static boolean isSemiPlanarYUV(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                return false;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                return true;
            default:
                return false;
        }
    }

}
