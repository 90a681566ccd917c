/*
 * Holds shared TV configuration: string keys for stored settings such as volume limits, hotel mode
 * and per-source locks. It also holds mutable static fields for the last volume, the last channel
 * per broadcast system and the last DTV type. Each of these fields starts at a -10000 sentinel
 * until something assigns it.
 */
package com.fenmevik.tv.common;

public class TvConfigValues {
  public static final String PREF_KEY_AMPLIFIER_MODE  = "amplifier_mode";

  public static final String PREF_KEY_AC_SWITCH_MODE_ = "ac_swtich_mode";

  public static final String PREF_KEY_SERIAL_CONTROL_MODE   = "serial_control_mode";

  public static final String PREF_KEY_TV_BACKPANEL           = "tv_backpanel";

  public static final String PREF_KEY_STARTUP_LOGO           = "startup_logo";

  public static final String PREF_KEY_STARTUP_ADVERT         = "startup_advert";

  public static final String PREF_KEY_HOTEL_MODE             = "hotel_mode";

  public static final String PREF_KEY_MAX_VOLUME             = "max_volume";

  public static final String PREF_KEY_MIN_VOLUME             = "min_volume";

  public static final String PREF_KEY_STARTUP_VOLUME         = "startup_volume";

  public static final String PREF_KEY_SDK_MAX_VOLUME         = "sdk_max_volume";

  public static final String PREF_KEY_SDK_STARTUP_VOLUME     = "sdk_startup_volume";

  public static final String PREF_KEY_HOTEL_HOME             = "hotel_home";

  public static final String PREF_KEY_STARTUP_DTV_TYPE       = "startup_dtv_type";

  /**
   * Keys for locking individual inputs, app centers, channel scanning and the settings menu.
   */
  public static final String PREF_KEY_SOURCE_LIVETV_LOCK           = "source_livetv_lock";
  public static final String PREF_KEY_SOURCE_HDMI1_LOCK            = "source_hdmi1_lock";
  public static final String PREF_KEY_SOURCE_HDMI2_LOCK            = "source_hdmi2_lock";
  public static final String PREF_KEY_SOURCE_COMPONENT_LOCK        = "source_component_lock";
  public static final String PREF_KEY_SOURCE_AV_LOCK               = "source_av_lock";
  public static final String PREF_KEY_SOURCE_GAME_CENTER_LOCK      = "source_game_center_lock";
  public static final String PREF_KEY_SOURCE_DMP_CENTER_LOCK       = "source_dmp_center_lock";
  public static final String PREF_KEY_SOURCE_VIDEO_CENTER_LOCK     = "source_video_center_lock";
  public static final String PREF_KEY_SOURCE_SHARE_CENTER_LOCK     = "source_share_center_lock";
  public static final String PREF_KEY_SOURCE_APP_CENTER_LOCK       = "source_app_center_lock";
  public static final String PREF_KEY_SOURCE_USB_Type_C_LOCK       = "source_usb_type_c_lock";
  public static final String PREF_KEY_TV_CHANNEL_SCAN_LOCK        = "tv_channel_scan_lock";
  public static final String PREF_KEY_SETTINGS_MENU_LOCKED        = "settings_menu_locked";

  public static final String PREF_KEY_PICTURE_SOUND_MODE     = "picture_sound_mode";

  /**
   * This reads INVALID_VOLUME before its declaration. That works because a static final int with a
   * constant initializer is a compile-time constant, so the field starts at -10000, not 0.
   */
  public static int sLastVolume                              = TvConfigValues.INVALID_VOLUME;

  public static final int INVALID_VOLUME = -10000;

  public static final int INVALID_CHANNEL                    = -10000;

  /**
   * Each last-channel field is plain static state shared by every user of this class in the
   * process, with no synchronization here. It holds -10000 until assigned, so readers compare
   * against INVALID_CHANNEL.
   */
  public static int sLastAtvChannel                          = INVALID_CHANNEL;

  public static int sLastDvbcChannel                         = INVALID_CHANNEL;

  public static int sLastDtmbChannel                         = INVALID_CHANNEL;

  public static int sLastIsdbtChannel                        = INVALID_CHANNEL;

  public static int sLastIsdbsbsChannel                      = INVALID_CHANNEL;

  public static int sLastIsdbscsAtvChannel                   = INVALID_CHANNEL;

  /**
   * Uses the same forward reference as sLastVolume: INVALID_DTV_TYPE is a compile-time constant,
   * so this starts at -10000.
   */
  public static int sLastDtvType                             = TvConfigValues.INVALID_DTV_TYPE;
  public static final int INVALID_DTV_TYPE                   = -10000;

  /**
   * Starts false; nothing in this class sets it.
   */
  public static boolean isHotelModeSwitchEnable              = false;
}
