/*
 * Wraps Android's MediaCodecList and MediaCodecInfo to list video encoders and decoders and their
 * color formats, profiles and levels, and turns format codes into readable log labels. The
 * list-filling methods append to parallel lists owned by the caller, so entry i of a name list
 * matches entry i of its value or info list; none of them clears the lists first. Profile and
 * level names come from VideoConstant tables, reached through findRecognizedProfile and
 * findRecognizedLevel. isEncoderSupported and isDecoderSupported pick one codec for a mime and
 * color format, and generateFrame paints a moving test rectangle into a YUV buffer supplied by the
 * caller.
 */
package com.zalmezo.media.util;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.zalmezo.base.contant.VideoConstant;
import com.zalmezo.base.util.LogUtil;

import java.util.Arrays;
import java.util.List;

public class MediaUtil {
    private static final String TAG = LogUtil.TAG;
    /**
     * Luma and chroma byte values that generateFrame paints into its rectangle. 200 does not fit a
     * signed byte, so the (byte) cast stores -56, which has the same bit pattern.
     */
    private static final int TEST_Y = 120;
    private static final int TEST_U = 160;
    private static final int TEST_V = 200;
    /**
     * Color format codes with no platform constant, named here so that
     * getMediaCodecColorFormatName can label them. OMX_MTK_COLOR_FormatYV12 is also accepted by
     * isRecognizedFormat.
     */
    public static final int OMX_COLOR_FormatVendorMTKYUV = 0x7F000001 ;
    public static final int OMX_MTK_COLOR_FormatYV12 = 0x7F000200;
    public static final int OMX_MTK_COLOR_FormatBitStream = 0x7F000300;

    /**
     * Builds a log label from an ImageFormat code: the matched name followed by the value in
     * lowercase hex without leading zeros. A code that no case matches still shows its value after
     * "???", so different unknown codes give different labels.
     */
    public static String getPreviewImageFormatName(int imageFormat) {
        String name = "";
        switch (imageFormat) {
            case ImageFormat.JPEG:
                name = "ImageFormat_JPEG";
                break;
            case ImageFormat.NV16:
                name = "ImageFormat_NV16";
                break;
            case ImageFormat.NV21:
                name = "ImageFormat_NV21";
                break;
            case ImageFormat.YUV_420_888:
                name = "ImageFormat_YUV_420_888";
                break;
            case ImageFormat.YUV_422_888:
                name = "ImageFormat_YUV_422_888";
                break;
            case ImageFormat.YUV_444_888:
                name = "ImageFormat_YUV_444_888";
                break;
            case ImageFormat.YUY2:
                name = "ImageFormat_YUY2";
                break;
            case ImageFormat.YV12:
                name = "ImageFormat_YV12";
                break;
            default:
                name = "???";
                break;
        }
        return name + "(0x" + Integer.toHexString(imageFormat) + ")";
    }

    /**
     * Same labelling scheme as getPreviewImageFormatName, for codec color formats. For example,
     * OMX_COLOR_FormatVendorMTKYUV gives "OMX_COLOR_FormatVendorMTKYUV(0x7f000001)". Because the
     * hex suffix is always appended, two different codes never produce equal strings;
     * getEncoderColorFormatSupported relies on that when it removes duplicates by name.
     */
    public static String getMediaCodecColorFormatName(int colorFormat) {
        String name = "";
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_Format12bitRGB444:
                name = "COLOR_Format12bitRGB444";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitARGB1555:
                name = "COLOR_Format16bitARGB1555";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitARGB4444:
                name = "COLOR_Format16bitARGB4444";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitBGR565:
                name = "COLOR_Format16bitBGR565";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format16bitRGB565:
                name = "COLOR_Format16bitRGB565";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format18BitBGR666:
                name = "COLOR_Format18BitBGR666";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format18bitARGB1665:
                name = "COLOR_Format18bitARGB1665";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format18bitRGB666:
                name = "COLOR_Format18bitRGB666";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format19bitARGB1666:
                name = "COLOR_Format19bitARGB1666";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24BitABGR6666:
                name = "COLOR_Format24BitABGR6666";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24BitARGB6666:
                name = "COLOR_Format24BitARGB6666";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24bitARGB1887:
                name = "COLOR_Format24bitARGB1887";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24bitBGR888:
                name = "COLOR_Format24bitBGR888";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format24bitRGB888:
                name = "COLOR_Format24bitRGB888";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format25bitARGB1888:
                name = "COLOR_Format25bitARGB1888";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitARGB8888:
                name = "COLOR_Format32bitARGB8888";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitABGR8888:
                name = "COLOR_Format32bitABGR8888";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitBGRA8888:
                name = "COLOR_Format32bitBGRA8888";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_Format8bitRGB332:
                name = "COLOR_Format8bitRGB332";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatCbYCrY:
                name = "COLOR_FormatCbYCrY";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatCrYCbY:
                name = "COLOR_FormatCrYCbY";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL16:
                name = "COLOR_FormatL16";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL2:
                name = "COLOR_FormatL2";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL24:
                name = "COLOR_FormatL24";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL32:
                name = "COLOR_FormatL32";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL4:
                name = "COLOR_FormatL4";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatL8:
                name = "COLOR_FormatL8";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatMonochrome:
                name = "COLOR_FormatMonochrome";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRawBayer10bit:
                name = "COLOR_FormatRawBayer10bit";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRawBayer8bit:
                name = "COLOR_FormatRawBayer8bit";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRawBayer8bitcompressed:
                name = "COLOR_FormatRawBayer8bitcompressed";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
                name = "COLOR_FormatSurface";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr:
                name = "COLOR_FormatYCbYCr";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCrYCb:
                name = "COLOR_FormatYCrYCb";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411Planar:
                name = "COLOR_FormatYUV411Planar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411PackedPlanar:
                name = "COLOR_FormatYUV411PackedPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                name = "COLOR_FormatYUV420Flexible";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                name = "COLOR_FormatYUV420PackedPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                name = "COLOR_FormatYUV420PackedSemiPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                name = "COLOR_FormatYUV420Planar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                name = "COLOR_FormatYUV420SemiPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Flexible:
                name = "COLOR_FormatYUV422Flexible";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Planar:
                name = "COLOR_FormatYUV422Planar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422PackedPlanar:
                name = "COLOR_FormatYUV422PackedPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422PackedSemiPlanar:
                name = "COLOR_FormatYUV422PackedSemiPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422SemiPlanar:
                name = "COLOR_FormatYUV422SemiPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV444Flexible:
                name = "COLOR_FormatYUV444Flexible";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV444Interleaved:
                name = "COLOR_FormatYUV444Interleaved";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
                name = "COLOR_QCOM_FormatYUV420SemiPlanar";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBFlexible:
                name = "COLOR_FormatRGBFlexible";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBAFlexible:
                name = "COLOR_FormatRGBAFlexible";
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                name = "COLOR_TI_FormatYUV420PackedSemiPlanar";
                break;
            case OMX_MTK_COLOR_FormatYV12:
                name = "MTK_COLOR_FormatYV12";
                break;
            case OMX_COLOR_FormatVendorMTKYUV:
                name = "OMX_COLOR_FormatVendorMTKYUV";
                break;            
            case OMX_MTK_COLOR_FormatBitStream:
                name = "MTK_COLOR_FormatBitStream";
                break;
            default:
                name = "???";
                break;
        }
        return name + "(0x" + Integer.toHexString(colorFormat) + ")";
    }

    /**
     * Appends every encoder to both lists once for each of its MIME types that
     * isSupportedVideoMimeType accepts. An encoder listing two accepted types is therefore added
     * twice, but codecList and infoList always grow together. Every codec, encoder or not, is
     * logged before the encoder check.
     */
    public static void getEncoderSupported(List<String> codecList, List<MediaCodecInfo> infoList) {
        int nCodecNum = MediaCodecList.getCodecCount();
        for (int i = 0; i < nCodecNum; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            LogUtil.v(TAG, "supported codec : " + info.getName());
            if (!info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (isSupportedVideoMimeType(types[j])) {
                    LogUtil.i(TAG, "supported encodec : ", info.getName(), " mime type:" , types[j]);
                    codecList.add(info.getName());
                    infoList.add(info);
                }
            }
        }
    }

    /**
     * Same scan as getEncoderSupported, but it keeps only encoders whose type list contains
     * exactly "video/hevc". A codec is added once for each matching entry, and nothing is logged
     * for codecs that are skipped.
     */
    public static void getH265EncoderSupported(List<String> codecList, List<MediaCodecInfo> infoList){
        int nCodecNum = MediaCodecList.getCodecCount();
        for (int i = 0; i < nCodecNum; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if( types[j].equals("video/hevc") ) {
                    LogUtil.i(TAG, "supported h265 encodec : ", info.getName());
                    codecList.add(info.getName());
                    infoList.add(info);
                }
            }
        }
    }

    /**
     * Same as getH265EncoderSupported, but it matches "video/avc" instead.
     */
    public static void getH264EncoderSupported(List<String> codecList, List<MediaCodecInfo> infoList){
        int nCodecNum = MediaCodecList.getCodecCount();
        for (int i = 0; i < nCodecNum; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if( types[j].equals("video/avc") ) {
                    LogUtil.i(TAG, "supported h264 encodec : ", info.getName());
                    codecList.add(info.getName());
                    infoList.add(info);
                }
            }
        }
    }

    /**
     * Returns the first type in the codec's own listing order that isSupportedVideoMimeType
     * accepts, or an empty string if none does. Only the first accepted type is returned, so a
     * codec serving several video types reports just one of them.
     */
    public static String getMediaCodecMimeType(MediaCodecInfo info){
        String mimeType = "";
        String[] types = info.getSupportedTypes();
        for (int j = 0; j < types.length; j++) {
            if (isSupportedVideoMimeType(types[j])) {
                mimeType = types[j];
                break;
            }
        }
        return mimeType;
    }

    public static void getEncoderColorFormatSupported(MediaCodecInfo info, String mime,
                                                    List<String> colorFormatNameList,
                                                    List<Integer> colorFormatList) {
        // getCapabilitiesForType throws IllegalArgumentException when the codec does not support
        // mime, so mime must be one of info's supported types.
        MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(mime);
        for (int i = 0; i < cap.colorFormats.length; i++) {
            int colorFormat = cap.colorFormats[i];
            String colorFormatString = getMediaCodecColorFormatName(colorFormat);
            // A format is skipped when its label is already in colorFormatNameList, including
            // labels the caller put there before this call. Name and value are always added
            // together, so both lists stay index-aligned.
            if( !colorFormatNameList.contains(colorFormatString) ) {
                LogUtil.i(TAG, "supported colorformat : ", colorFormatString);
                colorFormatNameList.add(colorFormatString);
                colorFormatList.add(colorFormat);
            }
        }
    }

    /**
     * Collects the distinct profiles the codec reports for mime that VideoConstant recognizes. A
     * profile already present in profileValueList is skipped before logging. An unrecognized
     * profile is logged but not added. For a mime other than "video/avc" or "video/hevc",
     * findRecognizedProfile returns -1, so nothing is added.
     */
    public static void getEncoderProfileSupported(MediaCodecInfo info, String mime,
                                                List<String> profileNameList,
                                                List<Integer> profileValueList) {
        MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(mime);

        for (int i = 0; i < cap.profileLevels.length; i++) {
            if( profileValueList.contains(cap.profileLevels[i].profile))
                continue;
            LogUtil.i(TAG, "supported profile: ", cap.profileLevels[i].profile);
            // The name is read at the same index in the parallel name table that matched in the
            // value table, so VideoConstant's value and name arrays for a codec must have the same
            // order and length.
            int index = findRecognizedProfile(mime, cap.profileLevels[i].profile);
            if (index >= 0) {
                if (mime.equals("video/avc")){
                    profileNameList.add(VideoConstant.ListEncoderH264ProfileName[index]);
                } else if (mime.equals("video/hevc")){
                    profileNameList.add(VideoConstant.ListEncoderH265ProfileName[index]);
                }
                profileValueList.add(cap.profileLevels[i].profile);
            }
        }
    }

    /**
     * Searches the value table selected by mime and returns the index of the first entry equal to
     * profile. It returns -1 when mime is neither "video/avc" nor "video/hevc", or when the value
     * is not in the table.
     */
    private static int findRecognizedProfile(String mime, int profile){
        int index = -1;
        if(mime.equals("video/avc")){
            for(int i = 0; i < VideoConstant.ListEncoderH264ProfileValue.length; i++){
                if( profile == VideoConstant.ListEncoderH264ProfileValue[i]){
                    index = i;
                    break;
                }
            }

        } else if(mime.equals("video/hevc")){
            for(int i = 0; i < VideoConstant.ListEncoderH265ProfileValue.length; i++){
                if( profile == VideoConstant.ListEncoderH265ProfileValue[i]){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Like getEncoderProfileSupported, but it works over the levels paired with one given profile.
     * For example, entries (P,L1), (P,L1) and (Q,L2) with profile P add L1 once, provided L1 is in
     * the level table, and ignore L2. Unrecognized levels are logged but not added, and a mime
     * other than avc or hevc adds nothing.
     */
    public static void getEncoderLevelSupported(MediaCodecInfo info, String mime, int profile,
                                                List<String> levelNameList,
                                                List<Integer> levelValueList) {
        MediaCodecInfo.CodecCapabilities cap = info.getCapabilitiesForType(mime);

        for (int i = 0; i < cap.profileLevels.length; i++) {
            // Together, the two continue statements let an entry through only when it has the
            // requested profile and a level not yet collected.
            if( cap.profileLevels[i].profile == profile ){
                if( levelValueList.contains(cap.profileLevels[i].level)) {
                    continue;
                }
            } else {
                continue;
            }

            LogUtil.i(TAG, "supported profile:", profile, " level:", cap.profileLevels[i].level);
            int index = findRecognizedLevel(mime, cap.profileLevels[i].level);
            if (index >= 0) {
                if (mime.equals("video/avc")){
                    levelNameList.add(VideoConstant.ListEncoderH264LevelName[index]);
                } else if (mime.equals("video/hevc")){
                    levelNameList.add(VideoConstant.ListEncoderH265LevelName[index]);
                }
                levelValueList.add(cap.profileLevels[i].level);
            }
        }
    }


    /**
     * Level counterpart of findRecognizedProfile: returns the first matching index in the level
     * table for mime, or -1 when mime is not avc or hevc or the level is absent.
     */
    private static int findRecognizedLevel(String mime, int level){
        int index = -1;
        if(mime.equals("video/avc")){
            for(int i = 0; i < VideoConstant.ListEncoderH264LevelValue.length; i++){
                if( level == VideoConstant.ListEncoderH264LevelValue[i]){
                    index = i;
                    break;
                }
            }
        } else if(mime.equals("video/hevc")){
            for(int i = 0; i < VideoConstant.ListEncoderH265LevelValue.length; i++){
                if( level == VideoConstant.ListEncoderH265LevelValue[i]){
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Mirror of getEncoderSupported for decoders: codecs that are not encoders are appended once
     * for each type that isSupportedVideoMimeType accepts. Unlike the encoder scan, codecs that
     * are skipped are not logged.
     */
    public static void getDecoderSupported(List<String> codecList, List<MediaCodecInfo> infoList) {
        int nCodecNum = MediaCodecList.getCodecCount();
        for (int i = 0; i < nCodecNum; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (isSupportedVideoMimeType(types[j])) {
                    LogUtil.i(TAG, "supported decodec: ", info.getName(), " mime type:", types[j]);
                    codecList.add(info.getName());
                    infoList.add(info);
                }
            }
        }
    }

    /**
     * Decoder scan limited to an exact "video/avc" type entry. Both lists grow by one for each
     * matching entry.
     */
    public static void getH264DecoderSupported(List<String> codecList, List<MediaCodecInfo> infoList){
        int nCodecNum = MediaCodecList.getCodecCount();
        for (int i = 0; i < nCodecNum; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if( types[j].equals("video/avc") ) {
                    LogUtil.i(TAG, "supported h265 decodec : ", info.getName());
                    codecList.add(info.getName());
                    infoList.add(info);
                }
            }
        }
    }

    /**
     * Decoder scan limited to an exact "video/hevc" type entry. Both lists grow by one for each
     * matching entry.
     */
    public static void getH265DecoderSupported(List<String> codecList, List<MediaCodecInfo> infoList){
        int nCodecNum = MediaCodecList.getCodecCount();
        for (int i = 0; i < nCodecNum; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                continue;
            }
            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if( types[j].equals("video/hevc") ) {
                    LogUtil.i(TAG, "supported decodec : ", info.getName());
                    codecList.add(info.getName());
                    infoList.add(info);
                }
            }
        }
    }

    /**
     * Exact, case-sensitive comparison against five MIME strings. Only these types pass the
     * generic scans in getEncoderSupported and getDecoderSupported, and getMediaCodecMimeType can
     * only return one of them.
     */
    private static boolean isSupportedVideoMimeType(String type) {
        if (type.equals("video/avc")
            || type.equals("video/hevc")
            || type.equals("video/3gpp")
            || type.equals("video/x-vnd.on2.vp8")
            || type.equals("video/x-vnd.on2.vp9")) {
            return true;
        }
        return false;
    }

    /**
     * Takes the first encoder in MediaCodecList order that lists mime, then returns it only if its
     * capabilities for mime include colorFormat; otherwise it returns null. When that first
     * encoder lacks the color format, later encoders for the same mime are not tried. A null
     * result therefore does not mean that no encoder supports the pair.
     */
    public static MediaCodecInfo isEncoderSupported(String mime, int colorFormat) {
        int nCodecNum = MediaCodecList.getCodecCount();
        MediaCodecInfo info = null;
        MediaCodecInfo sf_info = null;
        // Setting sf_info ends the outer loop, which is how the first matching encoder is chosen.
        for (int i = 0; i < nCodecNum && sf_info == null; i++) {
            info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            boolean found = false;
            String[] types = info.getSupportedTypes();
            // The inner loop stops once found is set, after logging the matching type itself.
            // Types listed after the match are not logged.
            for (int j = 0; j < types.length && !found; j++) {
                if (types[j].equals(mime)) {
                    found = true;
                }
                LogUtil.i(TAG, "supported codec:", types[j]);
            }
            if (!found) {
                continue;
            }
            sf_info = info;
        }
        if (sf_info == null) {
            LogUtil.e(TAG, "encoder not found");
            return null;
        }
        LogUtil.i(TAG, "using codec : ", sf_info.getName());
        boolean colorfound = false;
        MediaCodecInfo.CodecCapabilities cap = sf_info.getCapabilitiesForType(mime);
        // The loop does not break on a match, so every color format the chosen codec reports is
        // logged. colorfound only records whether the requested format was among them.
        for (int j = 0; j < cap.colorFormats.length; j++) {
            int cf = cap.colorFormats[j];
            if (colorFormat == cap.colorFormats[j]) {
                colorfound = true;
            }
            LogUtil.i(TAG, "supported colorformat : ", getMediaCodecColorFormatName(cf));
        }
        if (colorfound) {
            LogUtil.i(TAG, "using colorformat : ", getMediaCodecColorFormatName(colorFormat));
        }
        if(colorfound){
            return sf_info ;
        }else{
            return null ;
        }
    }

    /**
     * Decoder counterpart of isEncoderSupported with the same first-match rule. It returns null
     * when no decoder lists mime, or when the first decoder that does lacks colorFormat.
     */
    public static MediaCodecInfo isDecoderSupported(String mime, int colorFormat) {
        int nCodecNum = MediaCodecList.getCodecCount();
        MediaCodecInfo info = null;
        MediaCodecInfo sf_info = null;
        for (int i = 0; i < nCodecNum && sf_info == null; i++) {
            info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder()) {
                continue;
            }
            boolean found = false;
            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length && !found; j++) {
                if (types[j].equals(mime)) {
                    found = true;
                }
                LogUtil.i(TAG, MediaUtil.class.toString(), "supported codec:" + types[j]);
            }
            if (!found) {
                continue;
            }
            sf_info = info;
        }
        if (sf_info == null) {
            LogUtil.e(TAG, MediaUtil.class.toString(), "decoder not found");
            return null;
        }
        LogUtil.i(TAG, MediaUtil.class.toString(), "using codec : " + sf_info.getName());
        boolean colorfound = false;
        MediaCodecInfo.CodecCapabilities cap = sf_info.getCapabilitiesForType(mime);
        for (int j = 0; j < cap.colorFormats.length; j++) {
            int cf = cap.colorFormats[j];
            if (colorFormat == cap.colorFormats[j]) {
                colorfound = true;
            }
            LogUtil.i(TAG, "supported colorformat : ", getMediaCodecColorFormatName(cf));
        }
        if (colorfound) {
            LogUtil.i(TAG, "using colorformat : ", getMediaCodecColorFormatName(colorFormat));
        }
        if(colorfound){
            return sf_info ;
        }else{
            return null ;
        }
    }

    /**
     * Zeroes frameData, then writes TEST_Y luma over a rectangle width/4 wide and height/2 tall,
     * and TEST_U and TEST_V at each pixel with even x and y. The rectangle's position depends on
     * index, so successive frames animate it. isSemiPlanarYUV decides whether chroma is
     * interleaved or split into separate planes. With even width and height, the planar writes
     * stay below width*height*3/2.
     */
    public static void generateFrame(int index, int width, int height,
                                      int colorFormat, byte[] frameData) {
        int halfWidth = width / 2;

        boolean semiPlanar = isSemiPlanarYUV(colorFormat);

        // Draw a rectangle a quarter of the width and half of the height. Over the first 4
        // of every 8 frames it moves right across the top half; over the next 4 it moves
        // back left across the bottom half.
        int rectWidth = (width / 4);
        int xpos, ypos;
        // index % 8 picks the step. With width 640 (rectWidth 160), indexes 0 to 7 give xpos 0,
        // 160, 320, 480, 480, 320, 160, 0, with ypos 0 for the first four and height/2 for the
        // rest.
        if ((index % 8) < 4) {
            xpos = (index % 8) * rectWidth;
            ypos = 0;
        } else {
            xpos = (7 - (index % 8)) * rectWidth;
            ypos = height / 2;
        }

        // Set the entire frame to zeroes.  That handles the U/V plane in planar mode.
        Arrays.fill(frameData, (byte) 0);

        // Set the Y color in the appropriate place.
        for (int y = ypos + (height / 2) - 1; y >= ypos; y--) {
            // Both loops run from the far edge back to xpos and ypos, covering exactly rectWidth
            // columns and height/2 rows.
            for (int x = xpos + (width / 4) - 1; x >= xpos; x--) {
                if (semiPlanar) {
                    // In semi-planar mode, luma sits at the same row-major index as in planar
                    // mode; only the chroma layout differs.
                    frameData[y * width + x] = TEST_Y;
                    // Only the top-left pixel of each 2x2 block writes chroma, which matches 4:2:0
                    // subsampling.
                    if ((x & 0x01) == 0 && (y & 0x01) == 0) {
                        // U goes at width*height + y*halfWidth + x and V in the next byte, so
                        // chroma follows the Y plane as adjacent U,V pairs.
                        frameData[(width * height) + (y * halfWidth) + x] = (byte) TEST_U;
                        frameData[(width * height) + (y * halfWidth) + x + 1] = (byte) TEST_V;
                    }
                } else {
                    // Planar, first width*height bytes are Y, then U/V planes.
                    frameData[y*width + x] = TEST_Y;

                    // For YUV420 planar, half the chroma samples are stored horizontally.
                    // As we fill in the chroma planes, we need indices.
                    int uvcol = x / 2;
                    // Maps the pixel to its chroma sample: pixel (7,5) maps to column 3, row 2.
                    int uvrow = y / 2;
                    if ((x & 0x01) == 0 && (y & 0x01) == 0) {
                        // The U plane starts at width*height and the V plane (height/2)*halfWidth
                        // bytes later. For 640x480, U starts at 307200 and V at 307200 + 240*320 =
                        // 384000.
                        frameData[(width*height) + (uvrow*halfWidth) + uvcol] = (byte) TEST_U;
                        frameData[(width*height) + ((height / 2 + uvrow)*halfWidth) + uvcol] = (byte) TEST_V;
                    }
                }
            }
        }
    }

    /**
     * Returns true for the four YUV 4:2:0 planar and semi-planar platform codes and for
     * OMX_MTK_COLOR_FormatYV12, and false for any other code.
     * COLOR_TI_FormatYUV420PackedSemiPlanar, which isSemiPlanarYUV accepts, is not in this set.
     */
    private static boolean isRecognizedFormat(int colorFormat) {
        switch (colorFormat) {
            // these are the formats we know how to handle for this test
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case OMX_MTK_COLOR_FormatYV12:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns true if the specified color format is semi-planar YUV, false otherwise.
     */
    private static boolean isSemiPlanarYUV(int colorFormat) {
        // Every format not listed here, including OMX_MTK_COLOR_FormatYV12, takes the planar
        // branch in generateFrame.
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                return true;
            default:
                return false;
        }
    }
}
