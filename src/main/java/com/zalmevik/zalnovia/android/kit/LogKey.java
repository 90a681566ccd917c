package com.zalmevik.zalnovia.android.kit;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({LogKey.AudioLevel, LogKey.Bytessent, LogKey.Pktssent, LogKey.Rtt, LogKey.Pktslost, LogKey.Jitter, LogKey.Mute,
        LogKey.PeerDeviceType, LogKey.PeerUserId,
        LogKey.MfsIp, LogKey.BmcsIp, LogKey.ErrCode, LogKey.ErrDesc, LogKey.ErrType,
        LogKey.BwSend, LogKey.BwTransmit, LogKey.BwRetransmit, LogKey.BwRecv, LogKey.FramesDropped,
        LogKey.EncodeTime, LogKey.BwActual,
        LogKey.Width, LogKey.Height, LogKey.Fps, LogKey.FpsOut, LogKey.FpsCap, LogKey.BytesSent,
        LogKey.BytesRcvd, LogKey.PktsSent,
        LogKey.PktsRcvd, LogKey.PktsLost, LogKey.Nack, LogKey.Pli, LogKey.Fir, LogKey.BwTarget,
        LogKey.LayerCount, LogKey.LayerIndex, LogKey.OutNoise, LogKey.InNoise, LogKey.Delay,
        LogKey.SampleRate, LogKey.Duration, LogKey.InterruptCount,
        LogKey.InterruptDuration, LogKey.RestEcho, LogKey.RestEchoMax,
        LogKey.StreamType, LogKey.StreamId, LogKey.Ssrc, LogKey.MediaType,LogKey.Codec,
        LogKey.NetQualityUp, LogKey.NetQualityDown, LogKey.UserEvent})
@Retention(RetentionPolicy.SOURCE)
public @interface LogKey {
    /**
     * local & remote : UserEventScenario
     */
    String UserEvent  = "userevent";
    /**
     * string : both
     */
    String NetQualityUp = "netqu";
    /**
     * string : both
     */
    String NetQualityDown = "netqd";
    /**
     * string : both
     */
    String Codec = "codec";
    /**
     * string : both
     */
    String MediaType = "mediatype";
    /**
     * string : both
     */
    String Ssrc  = "ssrc";
    /**
     * string : both
     */
    String StreamId  = "streamid";
    /**
     * string：  application/audio/video
     */
    String StreamType  = "streamtype";

    /**
     * int 回声消除器收敛时间，单位：毫秒
     */
    String RestEcho  = "restecho";
    /**
     * int 回声消除器收敛最大值，单位：毫秒
     */
    String RestEchoMax  = "restechomax";

    /**
     * int 静音次数
     */
    String InterruptCount  = "interruption_count";
    /**
     * int 静音时间，单位：毫秒
     */
    String InterruptDuration  = "interruption_duration";
    /**
     * int 播放数据时间，单位：毫秒
     */
    String Duration  = "duration";

    /**
     * int 接收音频采样率
     */
    String SampleRate  = "samplerate";
    /**
     * int 播放设备延迟时间，单位：毫秒
     */
    String Delay  = "delay";
    /**
     * int 远场噪声强度(0-255)
     */
    String InNoise  = "innoise";
    /**
     * int 近场噪声强度(0-255)
     */
    String OutNoise  = "outnoise";


    /**
     * int 接收端编码层级
     */
    String LayerIndex  = "layerindex";
    /**
     * int 发送端编码层数
     */
    String LayerCount  = "layerscount";
    /**
     * int 带宽评估
     */
    String BwTarget  = "bwtarget";
    /**
     * int FIR
     */
    String Fir  = "fir";
    /**
     * int PLI
     */
    String Pli  = "pli";
    /**
     * int NACK丢包数
     */
    String Nack  = "nack";

    /**
     * int 丢包数
     */
    String PktsLost  = "pktslost";
    /**
     * int 接收包数
     */
    String PktsRcvd  = "pktsrcvd";
    /**
     * int 发送包数
     */
    String PktsSent  = "pktssent";
    /**
     * int 接收字节数
     */
    String BytesRcvd  = "bytesrcvd";
    /**
     * int 发送字节数
     */
    String BytesSent  = "bytessent";
    /**
     * int 直播帧率
     */
    String FpsCap  = "fpscap";
    /**
     * int 视频输出帧率
     */
    String FpsOut  = "fpsout";
    /**
     * int 接收帧率
     */
    String Fps  = "fps";
    /**
     * int 视频高度
     */
    String Height  = "height";
    /**
     * int 视频宽度
     */
    String Width  = "width";
    /**
     * int 编码带宽
     */
    String BwActual  = "bwactual";
    /**
     * int 编码时间
     */
    String EncodeTime  = "encodetime";
    /**
     * int 丢帧数
     */
    String FramesDropped  = "framesdropped";
    /**
     * int UDP接收速率
     */
    String BwRecv  = "bwrecv";
    /**
     * int UDP重传速率
     */
    String BwRetransmit  = "bwretransmit";
    /**
     * int UDP发送速率
     */
    String BwTransmit  = "bwtransmit";
    /**
     * int UDP带宽
     */
    String BwSend  = "bwsend";
    /**
     * string
     */
    String ErrType  = "errtype";
    /**
     * string
     */
    String ErrDesc  = "errdesc";
    /**
     * string
     */
    String ErrCode  = "errcode";
    /**
     * string
     */
    String BmcsIp  = "bmcsip";
    /**
     * string
     */
    String MfsIp  = "mfsip";
    /**
     * string
     */
    String PeerUserId = "peeruserid";
    /**
     * string
     */
    String PeerDeviceType = "peerdevicetype";
    /**
     * int
     */
    String Mute = "mute";
    /**
     * int : audio only
     */
    String Jitter  = "jitter";
    /**
     * int : audio only
     */
    String Pktslost  = "pktslost";
    /**
     * int : audio only
     */
    String Pktssent  = "pktssent";
    /**
     * int : audio only
     */
    String Bytessent  = "bytessent";
    /**
     * int : audio only
     */
    String Rtt  = "rtt";
    /**
     * int : audio only
     */
    String AudioLevel  = "audiolevel";
}
