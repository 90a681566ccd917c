package com.zalmevik.tv.videoconference.capture;

/**
 * Share source type codes used with openLocalShare and launchHdmi; each value must stay distinct,
 * and -1 marks no supported source.
 */
public @interface Capture {
    int UNSUPPORTED = -1;
    int HISENSE = 0; //旧版海信分享，与sdk解耦
    int VHD_HDMI = 1; //分享设备接入电视hdmi口而启动的hdmi分享app
    int QUICK_SHARE = 2;
    int ESTREAM = 3;
    int SCREEN_SHARE = 4; //仅终端使用--屏幕分享
    int VHD_HDMI_T = 5; //分享设备接入电视hdmi口过程和会议融合,本地展示采用的vhd_hdmi时,使用该类型
    int HISENSE_CAP = 6; //海信分享,接收YUV后输出,与sdk解耦
    int DAHUA_HDMI = 7; //大华分享
    int CAMERA2 = 8; // 摄像头2图像
    int UT30 = 9; // UT30 屏幕分享
}
