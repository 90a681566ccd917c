/*
 * Turns QoS statistics maps from LogReport into short display strings. start registers the
 * singleton as LogReport's QoS listener and stores the QosDesc sink; stop unregisters it and drops
 * the sink, after which onQos returns at once. For each report, onQos picks uplink or downlink
 * keys and computes a loss rate. For video it emits a summary line and a detail line through the
 * QosDesc callbacks, and for audio a single line. mDownNq and mMaxLayer keep their values from one
 * report to the next.
 */
package com.zalmevik.conference.rtc;

import android.annotation.SuppressLint;

import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.logreport.LogReport;

import java.util.HashMap;

//QOS显示，开启qos时用
public class QosShowHelper implements LogReport.QosListener {
    private static final String TAG = "QosShowHelper";
    private static final QosShowHelper sInstance = new QosShowHelper();

    private QosDesc mQosDesc;
    private int mMaxLayer;

    public interface QosDesc {

        default void onGeneral(String userId, String text, boolean screen) {
        }

        default void onVideo(String userId, String text, boolean screen) {
        }

        default void onAudio(String userId, String text) {
        }
    }

    public static QosShowHelper get() {
        return sInstance;
    }

    private QosShowHelper() {
    }

    /**
     * Ordinal of the last downlink NetworkQuality passed to setDownNetQuality, or -1 before any
     * call; shown as nq in downlink summaries.
     */
    private int mDownNq = -1;

    public void start(QosDesc desc) {
        LogReport.Get().setQosListener(this);
        mQosDesc = desc;
    }

    public void stop() {
        LogReport.Get().setQosListener(null);
        mQosDesc = null;
    }

    public void setDownNetQuality(HiCloudRTCBase.NetworkQuality quality) {
        mDownNq = quality.ordinal();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onQos(boolean up, boolean isVideo, HashMap<String, String> map) {
        if (mQosDesc == null) {
            return;
        }

        // Uplink reports are keyed by the local user and the sent counters, downlink reports by
        // the peer and the received counters.
        String userId = map.get(up ? "userid" : "peeruserid");
        String ssrc = map.get("ssrc");
        String streamId = map.get("streamid");
        String rtt = map.get("rtt");
        String codec = map.get("codec");
        String pktsLost = map.get("pktslost");
        String pktsTotal = map.get(up ? "pktssent" : "pktsrcvd");
        String pli = map.get("pli");
        String nack = map.get("nack");
        String fir = map.get("fir");
        String bw = map.get(up ? "bwsend" : "bwrecv");

        int pktsTotalInt = NumberUtil.str2Int(pktsTotal);
        // Loss percentage is truncated toward zero: 3 lost out of 200 gives 1.5, shown as 1. A
        // total of 0 yields 0 without dividing.
        int pktLostRate = (pktsTotalInt == 0) ? 0 : (int) (NumberUtil.str2Int(pktsLost) * 100f / pktsTotalInt);

        if (isVideo) {
            boolean screen = "screen".equals(map.get("mediatype"));
            int layerIndex = NumberUtil.str2Int(map.get("layerindex"));

            // 下行总是显示概要信息，上行仅第0层显示
            if (!up || layerIndex == 0) {
                String nq = map.get("netqu");
                String bwt = map.get("bwtransmit");
                String mfsIp = map.get("mfsip");

                // Uplink takes nq from the report, or -1 when the key is absent; downlink uses
                // mDownNq.
                int networkQu = up
                        ? ((nq == null) ? -1 : NumberUtil.str2Int(nq))
                        : mDownNq;

                String general = String.format("%s\n%s nq:%d bw:%s/%s lr:%d%%\n%s",
                        userId, streamId, networkQu,
                        kbps(bw), kbps(bwt), pktLostRate, mfsIp);
                if (mQosDesc != null) mQosDesc.onGeneral(userId, general, screen);
            }

            String vWidth = map.get("width");
            String vHeight = map.get("height");
            String fps = map.get("fps");

            String videoLine;
            if (up) {
                String bww = map.get("bwtarget");
                String bwa = map.get("bwactual");
                String fpsCap = map.get("fpscap");

                // A camera layer above mMaxLayer ends the call with no video line, and a layer at
                // or below it becomes the new mMaxLayer. Since mMaxLayer starts at 0, only layer 0
                // or lower gets through. Screen-share reports skip this check.
                if (!screen) {
                    if (layerIndex > mMaxLayer) return;
                    mMaxLayer = layerIndex; // max layer
                }

                videoLine = String.format("V:%s %sx%s fps:%s/%s bw:%s/%s/%s %s\n%s %s %s/%s/%s l:%d",
                        codec, vWidth, vHeight, fpsCap, fps,
                        kbps(bw), kbps(bww), kbps(bwa), pktsLost,
                        ssrc, rtt, nack, pli, fir, layerIndex);
            } else {
                String fpsOut = map.get("fpsout");
                String delay = map.get("delay");
                String jitter = map.get("jitter");

                videoLine = String.format("V:%s %sx%s fps:%s/%s %s\n%s %s/%s %s/%s/%s l:%s",
                        codec, vWidth, vHeight, fps, fpsOut, pktsLost,
                        ssrc, delay, jitter, nack, pli, fir, layerIndex);
            }

            if (mQosDesc != null) mQosDesc.onVideo(userId, videoLine, screen);
        } else {
            String audioLevel = map.get("audiolevel");
            String line1;
            if (up) {
                String samplerate = map.get("samplerate");

                String restEcho = map.get("restecho");
                String innn = map.get("innoise");
                String outn = map.get("outnoise");
                line1 = String.format("A:%s r:%s bw:%s %s\n%s al:%s eh:%s/%s/%s",
                        codec, samplerate, kbps(bw), pktsLost,
                        ssrc, audioLevel, restEcho, innn, outn);
            } else {
                line1 = String.format("A:%s %s bw:%s al:%s %s",
                        codec, ssrc, kbps(bw), audioLevel, pktsLost);
            }

            if (mQosDesc != null) mQosDesc.onAudio(userId, line1);
        }
    }

    /**
     * A value that parses above 0 is divided by 1000 with integer division, so "1536900" gives
     * "1536"; any other value is returned as the original string.
     */
    private String kbps(String bw) {
        long bandwidth = NumberUtil.str2Long(bw);
        if (bandwidth > 0) {
            return String.valueOf(bandwidth / 1000);
        } else {
            return bw;
        }
    }

}
