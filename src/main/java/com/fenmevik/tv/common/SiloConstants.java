package com.fenmevik.tv.common;

/**
 * Contains common silo-related constants.
 */
public class SiloConstants {

    public static final String SILO_LAUNCH_INTENT = "com.fenmevik.tv.policy.SILO_LAUNCH_EVENT";

    // This allows us to know when we're in a silo
    public static final String CURRENT_SILO_INTENT = "com.fenmevik.tv.systemui.CURRENT_SILO";

    public static final String SILO_INPUT_SOURCE_COMPLETE_INTENT =
                    "com.fenmevik.tv.systemui.SILO_INPUT_SOURCE_COMPLETE";


    /**
     * Extra key for a {@link android.app.PendingIntent} that can be used to launch a silo.
     */
    public static final String PENDING_INTENT_EXTRA =
                    SiloConstants.class.getName() + ".PendingIntent";

    /**
     * An {@link android.content.Intent} that is to be shown as an overlay
     */
    public static final String OVERLAY_INTENT_EXTRA =
            SiloConstants.class.getName() + ".OverlayIntent";

    public static final int LIVE_TV_INPUT_SOURCE_OFFSET = 1;
    public static final int APP_INPUT_SOURCE_OFFSET = 2;

    /**
     * TUNER, LIVE_TV, APP and the special types are not counted as physical.
     */
    public static boolean isPhysicalSiloType(SiloType iType) {
        return iType == SiloType.HDMI || iType == SiloType.AV || iType == SiloType.COMPONENT
                || iType == SiloType.VGA || iType == SiloType.USB_TYPE_C;
    }

    /**
     * An enum to map silo types to their expected source IDs
     */
    public enum InputSourceMapper {
        /**
         * The mapped source ID is the only value each entry holds.
         */
        LIVE_TV(2561),
        HDMI1(1281),
        HDMI2(1282),
        HDMI3(1283),
        HDMI4(1284),
        COMPONENT(769),
        AV1(1025),
        AV2(1026),
        VGA(2049),
        TUNER(257),
        /**
         * USB_TYPE_C has the same ID as HDMI3 (1283), so looking a mapper up by source ID cannot
         * tell these two apart.
         */
        USB_TYPE_C(1283),
        APP(2562),
        /**
         * Entries without a source ID use 0, so several share it and cannot be found by ID.
         */
        VIDAA(0),
        ALL_INPUTS(0),
        ALL_APPS(0),
        CHANNEL(0);

        private final int mSourceId;
        InputSourceMapper(int iSourceId) {
            mSourceId = iSourceId;
        }

        public int getSourceId() {
            return mSourceId;
        }
    }

    /**
     * SiloType has no ALL_APPS or CHANNEL. Converting a mapper entry to a SiloType by name fails
     * for those two.
     */
    public enum SiloType {
        LIVE_TV,
        HDMI,
        COMPONENT,
        AV,
        VGA,
        TUNER,
        USB_TYPE_C,
        APP,
        // Special silo types
        VIDAA,
        ALL_INPUTS,
    }

    // Silo name extra
    public static final String SILO_NAME_EXTRA  = "silo_name";
    // Silo offset extra
    public static final String SILO_OFFSET_EXTRA = "silo_offset";
    // Silo program key extra
    public static final String SILO_PROG_KEY_EXTRA = "silo_prog_key";
    // Silo input source id extra
    public static final String SILO_INPUT_SOURCE_ID_EXTRA = "silo_input_src_id";
    // Silo component name extra
    public static final String SILO_COMPONENT_NAME_EXTRA = "silo_component_name";

    // Current silo name extra
    public static final String CURRENT_SILO_EXTRA  = "fenmevik_current_silo";
    // Silo type extra
    public static final String CURRENT_SILO_TYPE_EXTRA = "fenmevik_current_silo_type";
    // Previous silo name (if any)
    public static final String PREVIOUS_SILO_EXTRA = "fenmevik_previous_silo";
    // Previous silo type (if any)
    public static final String PREVIOUS_SILO_TYPE_EXTRA = "fenmevik_previous_silo_type";
    // Current silo input ID
    public static final String CURRENT_SILO_INPUT_ID_EXTRA = "fenmevik_current_silo_input_id";
    // Current silo package name
    public static final String CURRENT_SILO_PACKAGE_NAME = "fenmevik_current_silo_package_name";
    // Previous silo input ID
    public static final String PREVIOUS_SILO_INPUT_ID_EXTRA = "fenmevik_previous_silo_input_id";
    // Flag to tell the silo policy to clear the target activity's task stack first
    public static final String CLEAR_TARGET_STACK_EXTRA = "fenmevik_clear_target_stack";

    // Silo name values
    public static final String SILO_NAME_AV1 = "Av1";
    public static final String SILO_NAME_COMPONENT  = "Component";
    /**
     * Some silo names are application package names and others are plain labels. Code matching
     * silos compares these exact strings.
     */
    public static final String SILO_NAME_EDUCATION    = "com.zalmevik.hicloud.edca";
    public static final String SILO_NAME_HDMI1 = "Hdmi1";
    public static final String SILO_NAME_HDMI2 = "Hdmi2";
    public static final String SILO_NAME_HDMI3 = "Hdmi3";
    public static final String SILO_NAME_JCOOL   = "com.zalmevik.store.tv";
    public static final String SILO_NAME_VOD       = "com.fenmevik.tv.vod";
    public static final String SILO_NAME_MEDIA_CENTER = "com.fenmevik.tv.mediacenter";
    public static final String SILO_NAME_LIVE_TV   = "LiveTV";
    public static final String SILO_NAME_SETTING     = "com.android.tv.settings";
    public static final String SILO_NAME_SCREEN_SHARE     = "ScreenShare";
    public static final String SILO_NAME_GAME = "com.zalmevik.tv.gamecenter";
    public static final String SILO_NAME_USB_TYPE_C = "UsbTypeC";
    public static final String SILO_NAME_VIDAA     = "Vidaa";
    public static final String SILO_NAME_ALL_INPUTS     = "AllInputs";
    public static final String SILO_NAME_SHOPPING = "com.zalmevik.hitv.shopping";
    public static final String SILO_NAME_VGA = "Vga";
    public static final String SILO_NAME_APP_CENTER = "com.zalmevik.appcenter";

    // Silo keypress intent
    public static final String SILO_KEY_PRESSED_INTENT = "com.fenmevik.tv.policy.SILO_EVENT";

    // Silo switch intent
    public static final String SILO_SWITCH_INTENT = "com.fenmevik.tv.policy.SILO_SWITCH_EVENT";

    // Silo has completed animating
    public static final String SILO_ANIMATION_COMPLETE_INTENT = "com.fenmevik.tv.policy.SILO_ANIMATION_COMPLETE";
    // Silo changed intent
    public static final String SILO_CHANGED_INTENT = "com.fenmevik.tv.systemui.SILO_CHANGED";
}
