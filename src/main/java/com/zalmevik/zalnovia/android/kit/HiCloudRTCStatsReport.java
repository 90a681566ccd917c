/*
 * Converts WebRTC statistics for one stream into QoS log records and listener callbacks. Each
 * delivery runs on the statistics thread and walks every stats entry once. It fills a send report
 * and a receive report, and records stall checks per medium (capture, encode, send, receive,
 * demux, decode, render) in two error holders. The filled reports go to the StatisticsReporter
 * before reportSender and reportReceiver flatten them into string maps for LogReport. Callers set
 * the mute flags, ids, capture fps and publish time. Packet counters, first-packet timestamps,
 * previous error codes and the candidate address carry over between deliveries, so each round is
 * judged against the one before it.
 */
package com.zalmevik.zalnovia.android.kit;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.logreport.LogReport;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

/**
 * Receives full stats through onStatsDelivered and audio-only stats through
 * onSimpleAudioStatsDelivered. The stream key identifies the stream and its user in every record.
 */
public class HiCloudRTCStatsReport implements RTCStatsCollectorCallback {
  private static final String TAG = "HiCloudRTCStatsReport";
  private static final int LOG_THRESHOLD = 20;
  /**
   * Track ids longer than this are logged only from this index on, so a 30-character id logs its
   * last 10 characters.
   */
  private static final int ID_THRESHOLD = 20;
  /**
   * The stats callbacks and the video stuck report run on this thread and repost themselves when
   * called from another thread. That keeps all per-delivery state below on one thread.
   */
  @NonNull private final HiCloudThreadHelper statisticsThread;
  @NonNull private final StatisticsReporter statisticsReporter;
  @NonNull private final StreamJointKey streamJointKey;
  /**
   * Packet count from the previous delivery, used to flag a stall when the count has not grown.
   * Outbound and inbound video entries both write it, and audio has its own counter.
   */
  private long lastVideoPacketsTransfer;
  private long lastAudioPacketsTransfer;
  /**
   * First-packet-sent times already reported, kept so the same timestamp repeated in later
   * deliveries raises the event only once.
   */
  private long firstVideoPktSentTs;
  private long firstAudioPktSentTs;
  /**
   * Subtracted from the first-packet time to give the delay in event "7". For example, publish
   * 1000 and first packet 1350 give 350.
   */
  private long publishTime;
  /**
   * "ip:port" of the last non-host candidate seen, remote or local. It is sent with downlink
   * reports and error reports.
   */
  private String mfsIp;
  /**
   * Error codes kept from the last round in which a check ran; a round's error is reported only
   * when its code differs from these.
   */
  private LogReport.ErrorCode lastVideoError;
  private LogReport.ErrorCode lastAudioError;
  private boolean muteVideo;
  private boolean muteAudio;
  /**
   * Expected capture rate. At zero or below, the capture and encode low-fps checks are skipped.
   */
  private int captureFps;
  /**
   * Set once the first-audio-packet event has been reported while video was muted. After that, the
   * first-video-packet event is no longer raised.
   */
  private boolean audioSentEvent;
  /**
   * Reported as layerindex for the main stream only; the other stream type always reports 0.
   */
  private int subscribeLayer = 0;
  private String subscribeId = "";
  private String publishId = "";

  HiCloudRTCStatsReport(HiCloudThreadHelper statisticsThread, StatisticsReporter statisticsReporter, StreamJointKey streamJointKey) {
    this.statisticsThread = statisticsThread;
    this.statisticsReporter = statisticsReporter;
    this.streamJointKey = streamJointKey;
  }

  /**
   * The mute flags turn off the matching "no new packets" and decode-stage checks, and fill the
   * "mute" field of each record.
   */
  public void updateStreamStatus(boolean muteVideo, boolean muteAudio) {
    this.muteVideo = muteVideo;
    this.muteAudio = muteAudio;
  }

  /**
   * Null until a delivery has contained a non-host candidate.
   */
  public String getmfsIp() {
    return mfsIp;
  }

  public boolean isSameStream(String streamId, boolean isMain) {
    return streamJointKey.isSameStream(streamId, isMain);
  }

  public void setSubscribeId(String subscribeId) {
    this.subscribeId = subscribeId;
  }

  public void setPublishId(String publishId) {
    this.publishId = publishId;
  }

  public void setCaptureFps(int captureFps) {
    this.captureFps = captureFps;
  }

  public void setSubscribeLayer(int subscribeLayer) {
    this.subscribeLayer = subscribeLayer;
  }

  public void setPublishTime(long publishTime) {
    this.publishTime = publishTime;
  }

  /**
   * Reports a video interruption count and duration for this stream. It reposts itself onto the
   * statistics thread so it reads the same mute and layer state as the stats path.
   */
  public void onVideoRenderStuck(HashMap<String, Long> videoStuckInfo) {
    if (!statisticsThread.isCurrent()) {
      statisticsThread.postRunnable(() -> onVideoRenderStuck(videoStuckInfo));
      return;
    }
    long count = 0;
    long duration = 0;
    // A null map reports both values as 0.
    if (videoStuckInfo != null) {
      count = videoStuckInfo.get("count");
      duration = videoStuckInfo.get("duration");
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("streamid", publishId);
    params.put("streamtype", getStreamType());
    params.put("mute", muteVideo ? "1" : "0");
    params.put("interruption_count", String.valueOf(count));
    params.put("interruption_duration", String.valueOf(duration));
    // The main stream reports as "video" with the subscribed layer. Any other stream reports as
    // "screen" with layer 0.
    if (streamJointKey.isMain()) {
      params.put("mediatype", "video");
      params.put("layerindex", String.valueOf(subscribeLayer));
    } else {
      params.put("mediatype", "screen");
      params.put("layerindex", "0");
    }
    params.put("peeruserid", streamJointKey.userId);
    LogReport.Get().ReportStuckVideo(params);
  }

  /**
   * Called by reportReceiver on every receive delivery with the cumulative interruption values
   * read from the audio track entry.
   */
  private void onAudioStuckReport(long count, long duration) {
    HashMap<String, String> params = new HashMap<>();
    params.put("mediatype", "audio");
    params.put("streamid", publishId);
    params.put("streamtype", getStreamType());
    params.put("interruption_count", String.valueOf(count));
    params.put("interruption_duration", String.valueOf(duration));
    params.put("mute", muteAudio ? "1" : "0");
    params.put("peeruserid", streamJointKey.userId);
    LogReport.Get().ReportStuckAudio(params);
  }

  /**
   * Sends one uplink audio record, then a list of uplink video records with one per simulcast
   * substream. With no substreams, the list holds a single record built from stream-level values.
   * Audio bitrate fields are fixed at "-1".
   */
  private void reportSender(@NonNull HiCloudStatisticsSendReport sendReport) {
    // report signaling audio data
    HashMap<String, String> params = new HashMap<>();
    params.put("streamid", publishId);
    params.put("streamtype", getStreamType());
    params.put("ssrc", String.valueOf(sendReport.audioSsrc));
    params.put("bwtransmit", "-1");
    params.put("bwretransmit", "-1");
    params.put("bwtarget", "-1");
    params.put("bwactual", "-1");
    // Keeps the text after the first slash of the mime type, so "audio/opus" gives "opus". An
    // empty value, no slash, or a slash at the end leaves "-1".
    String codec = "-1";
    if (!TextUtils.isEmpty(sendReport.audioCodec)) {
      int slash = sendReport.audioCodec.indexOf("/");
      if (slash >= 0 && slash < sendReport.audioCodec.length() - 1) {
        codec = sendReport.audioCodec.substring(slash + 1);
      }
    }
    params.put("codec", codec);
    params.put("bytessent", String.valueOf(sendReport.audioBytesSent));
    params.put("pktssent", String.valueOf(sendReport.audioPacketsSent));
    params.put("pktslost", String.valueOf(sendReport.audioPacketsLost));
    // Converts seconds to milliseconds, so 0.045 gives 45.
    params.put("rtt",
        String.valueOf((long) (sendReport.audioRtt * 1000)));
    // The level was already scaled to the 0..32767 range in onStatsDelivered, and this truncates
    // it to an integer.
    params.put("audiolevel", String.valueOf((long) sendReport.audioLevel));
    params.put("mute", muteAudio ? "1" : "0");
    // Echo likelihoods are multiplied by 1000 to send integers, so 0.123 gives 123.
    params.put("restecho",
        String.valueOf((long) (sendReport.residualEcho * 1000)));
    params.put("restechomax",
        String.valueOf((long) (sendReport.residualEchoRecentMax * 1000)));
    params.put("innoise", String.valueOf((long) sendReport.audioInputNoise));
    params.put("outnoise",
        String.valueOf((long) sendReport.audioOutputNoise));
    LogReport.Get().ReportQosUpAudio(params);

    //report signaling send video data
    List<HashMap<String, String>> multiSubMaps = new ArrayList<>();
    // At least one video record is always built, even when the outbound entry had no substreams or
    // the JSON parsed to an empty list.
    int subCount = 1;
    if (sendReport.subStreams != null && sendReport.subStreams.size() > 0) {
      subCount = sendReport.subStreams.size();
    }
    for (int i = 0; i < subCount; i++) {
      HashMap<String, String> subParams = new HashMap<>();
      subParams.put("streamid", publishId);
      subParams.put("streamtype", getStreamType());
      if (streamJointKey.isMain()) {
        subParams.put("mediatype", "video");
      } else {
        subParams.put("mediatype", "screen");
      }
      // The codec, bandwidth, encode time, fps and REMB values are stream-wide and repeat in every
      // substream record.
      String videoCodec = "-1";
      if (!TextUtils.isEmpty(sendReport.videoCodec)) {
        int videoCodecSlash = sendReport.videoCodec.indexOf("/");
        if (videoCodecSlash >= 0 && videoCodecSlash < sendReport.videoCodec.length() - 1) {
          videoCodec = sendReport.videoCodec.substring(videoCodecSlash + 1);
        }
      }
      subParams.put("codec", videoCodec);
      subParams.put("bwtarget", String.valueOf(sendReport.targetEncBps));
      subParams.put("bwactual", String.valueOf(sendReport.actualEncBps));
      subParams.put("encodetime",
          String.valueOf((long) sendReport.totalEncodeTime));
      subParams.put("bwsend",
          String.valueOf(sendReport.availableSendBandwidth));
      subParams.put("mute", muteVideo ? "1" : "0");
      subParams.put("fpscap", String.valueOf(sendReport.captureFps));
      subParams.put("fps",
          String.valueOf((long) sendReport.sendFps));
      subParams.put("remb", String.valueOf(sendReport.sendRemb));
      // Substream records take their ssrc, bitrates, size, counters and rtt from the parsed JSON.
      // The rtt is used as parsed, while the single-stream branch converts seconds to
      // milliseconds.
      if (sendReport.subStreams != null && sendReport.subStreams.size() > 0) {
        StatisticsSendSubStream stream = sendReport.subStreams.get(i);
        subParams.put("ssrc", String.valueOf(stream.ssrc));
        subParams.put("bwtransmit", String.valueOf(stream.totalBps));
        subParams.put("bwretransmit",
            String.valueOf(stream.reTransmitBps));
        subParams.put("width", String.valueOf(stream.width));
        subParams.put("height", String.valueOf(stream.height));
        subParams.put("bytessent", String.valueOf(stream.bytesSent));
        subParams.put("pktssent",
            String.valueOf(stream.packetsSent));
        subParams.put("pktslost",
            String.valueOf(stream.packetsLost));
        subParams.put("fir", String.valueOf(stream.firCount));
        subParams.put("pli", String.valueOf(stream.pliCount));
        subParams.put("nack", String.valueOf(stream.nackCount));
        subParams.put("rtt", String.valueOf(stream.rtt));
        // A layer with zero width and height reports fps 0, replacing the stream-level fps put
        // above.
        if (stream.width == 0 && stream.height == 0) {
          subParams.put("fps", String.valueOf(0));
        }
      } else {
        subParams.put("ssrc", String.valueOf(sendReport.videoSsrc));
        subParams.put("bwtransmit",
            String.valueOf(sendReport.transmitBps));
        subParams.put("bwretransmit",
            String.valueOf(sendReport.reTransmitBps));
        subParams.put("width", String.valueOf(sendReport.width));
        subParams.put("height", String.valueOf(sendReport.height));
        subParams.put("bytessent",
            String.valueOf(sendReport.videoBytesSent));
        subParams.put("pktssent",
            String.valueOf(sendReport.videoPacketsSent));
        subParams.put("pktslost",
            String.valueOf(sendReport.videoPacketsLost));
        subParams.put("fir",
            String.valueOf(sendReport.videoFirCount));
        subParams.put("pli",
            String.valueOf(sendReport.videoPliCount));
        subParams.put("nack",
            String.valueOf(sendReport.videoNackCount));
        subParams.put("rtt",
            String.valueOf((long) (sendReport.videoRtt * 1000)));
      }
      multiSubMaps.add(subParams);
    }
    LogReport.Get().ReportQosUpVideo(multiSubMaps);

  }

  /**
   * Reports audio interruptions first, then the downlink audio record and the downlink video
   * record, both with the current candidate address.
   */
  private void reportReceiver(@NonNull HiCloudStatisticsReceiveReport receiveReport) {
    // report signaling receive audio data
    onAudioStuckReport(receiveReport.audioInterruptionCount, receiveReport.audioInterruptionDuration);
    HashMap<String, String> params = new HashMap<>();
    params.put("streamid", publishId);
    params.put("streamtype", getStreamType());
    params.put("ssrc", String.valueOf(receiveReport.audioSsrc));
    params.put("bwtransmit", "-1");
    params.put("bwretransmit", "-1");
    String audioCodec = "-1";
    if (!TextUtils.isEmpty(receiveReport.audioCodec)) {
      int sepIndex = receiveReport.audioCodec.indexOf("/");
      if (sepIndex >= 0 && sepIndex < receiveReport.audioCodec.length() - 1) {
        audioCodec = receiveReport.audioCodec.substring(sepIndex + 1);
      }
    }
    params.put("codec", audioCodec);
    params.put("bytesrcvd",
        String.valueOf(receiveReport.audioBytesReceive));
    params.put("pktsrcvd",
        String.valueOf(receiveReport.audioPacketsReceive));
    params.put("pktslost",
        String.valueOf(receiveReport.audioPacketsLost));
    params.put("delay",
        String.valueOf((long) receiveReport.audioEstimateDelay));
    params.put("jitter", String.valueOf((long) receiveReport.audioJitter));
    params.put("remb", "-1");
    params.put("audiolevel", String.valueOf((long) receiveReport.audioLevel));
    // The audio mute value comes from the report, which onStatsDelivered copied from muteAudio
    // just before calling this.
    params.put("mute", receiveReport.audioMute ? "1" : "0");
    params.put("peeruserid", streamJointKey.userId);
    LogReport.Get().ReportQosDownAudio(params, mfsIp);

    // report signaling receive video data
    HashMap<String, String> videoParams = new HashMap<>();
    videoParams.put("streamid", publishId);
    videoParams.put("streamtype", getStreamType());
    if (streamJointKey.isMain()) {
      videoParams.put("mediatype", "video");
      videoParams.put("layerindex", String.valueOf(subscribeLayer));
    } else {
      videoParams.put("mediatype", "screen");
      videoParams.put("layerindex", "0");
    }
    videoParams.put("ssrc", String.valueOf(receiveReport.videoSsrc));
    videoParams.put("bwrecv", String.valueOf(receiveReport.receiveBandwidth));
    videoParams.put("bwtransmit", "-1");
    videoParams.put("bwretransmit", "-1");
    String videoCodec = "-1";
    if (!TextUtils.isEmpty(receiveReport.videoCodec)) {
      int videoCodecSlash = receiveReport.videoCodec.indexOf("/");
      if (videoCodecSlash >= 0 && videoCodecSlash < receiveReport.videoCodec.length() - 1) {
        videoCodec = receiveReport.videoCodec.substring(videoCodecSlash + 1);
      }
    }
    videoParams.put("codec", videoCodec);
    videoParams.put("bytesrcvd",
        String.valueOf(receiveReport.videoBytesReceive));
    videoParams.put("pktsrcvd",
        String.valueOf(receiveReport.videoPacketsReceive));
    videoParams.put("pktslost",
        String.valueOf(receiveReport.videoPacketsLost));
    videoParams.put("framesdropped",
        String.valueOf(receiveReport.frameDropped));
    videoParams.put("width", String.valueOf(receiveReport.width));
    videoParams.put("height", String.valueOf(receiveReport.height));
    videoParams.put("fps",
        String.valueOf(receiveReport.receiveFps));
    videoParams.put("fpsout",
        String.valueOf(receiveReport.renderFps));
    videoParams.put("fir", String.valueOf(receiveReport.fir));
    videoParams.put("pli", String.valueOf(receiveReport.pli));
    videoParams.put("nack", String.valueOf(receiveReport.nack));
    videoParams.put("remb",
        String.valueOf(receiveReport.receiveRemb));
    videoParams.put("delay",
        String.valueOf((long) receiveReport.videoEstimateDelay));
    videoParams.put("jitter",
        String.valueOf((long) receiveReport.videoJitter));
    videoParams.put("mute", muteVideo ? "1" : "0");
    videoParams.put("peeruserid", streamJointKey.userId);
    LogReport.Get().ReportQosDownVideo(videoParams, mfsIp);
  }

  /**
   * Parses the substream JSON array, where each object must carry every key read below. A missing
   * key or malformed JSON is caught and logged, and the objects parsed before the failure stay in
   * the list. Null input gives an empty list.
   */
  private List<StatisticsSendSubStream> parseSubStreams(String subStreams) {
    List<StatisticsSendSubStream> list = new ArrayList<>();
    if (subStreams != null) {
      try {
        JSONArray array = new JSONArray(subStreams);
        for (int i = 0; i < array.length(); ++i) {
          JSONObject object = array.getJSONObject(i);
          StatisticsSendSubStream stream = new StatisticsSendSubStream();
          stream.ssrc = object.getLong("ssrc");
          stream.width = object.getLong("width");
          stream.height = object.getLong("height");
          stream.framesEncoded = object.getLong("frames");
          stream.keyFramesEncoded = object.getLong("key_frames");
          stream.bytesSent = object.getLong("bytes_sent");
          stream.packetsSent = object.getLong("packets_sent");
          stream.packetsLost = object.getLong("packets_lost");
          stream.paddingBytes = object.getLong("padding_bytes");
          stream.sendDelayMs = object.getLong("send_delay_ms");
          stream.firCount = object.getLong("fir");
          stream.pliCount = object.getLong("pli");
          stream.nackCount = object.getLong("nack");
          stream.totalBps = object.getLong("total_bps");
          stream.reTransmitBps = object.getLong("retransmit_bps");
          stream.fractionLost = object.getLong("fraction_lost");
          stream.jitter = object.getLong("jitter");
          stream.rtt = object.getLong("rtt");
          list.add(stream);
        }
      } catch (Exception e) {
        HiCloudLog.w(TAG, "illegal streams:" + subStreams + ",error:" + e);
      }
    }

    return list;
  }

  /**
   * Runs once per stats delivery. It reposts onto the statistics thread when needed, then loops
   * over every entry and dispatches on its type. After the loop it sends whichever reports had
   * data, then the error reports.
   */
  @Override
  public void onStatsDelivered(RTCStatsReport report) {
    if (!this.statisticsThread.isCurrent()) {
      this.statisticsThread.postRunnable(() -> {
        onStatsDelivered(report);
      });
      return;
    }
    // A report is sent only if at least one entry for its direction was found in this delivery.
    boolean hasReceived = false;
    boolean hasSend = false;
    // Bandwidth and REMB values stay -1 when the delivery has no bandwidth entry or no REMB value.
    long receiveBandwidth = -1;
    long sendBandwidth = -1;
    long targetBandwidth = -1;
    long actualBandwidth = -1;
    long sendRemb = -1;
    long receiveRemb = -1;
    HiCloudStatisticsReceiveReport receiveReport = new HiCloudStatisticsReceiveReport();
    HiCloudStatisticsSendReport sendReport = new HiCloudStatisticsSendReport();
    // Shared across entries, so a track that has sent or received no frames reports the size of
    // the previous video track in this loop, or 0.
    long frameWidth = 0;
    long frameHeight = 0;
    // Also shared across entries, so an RTP entry without a codecId reuses the mime type of the
    // previous one.
    String codec = "";
    // One error holder per medium. The checked flag marks that some check ran for that medium in
    // this round, which decides below whether the previous error code is replaced.
    HiCloudLogErrorReport videoError = new HiCloudLogErrorReport();
    HiCloudLogErrorReport audioError = new HiCloudLogErrorReport();
    for (RTCStats stats : report.getStatsMap().values()) {
      Map<String, Object> statsMember = stats.getMembers();
      String idLog;
      HiCloudLog.v(TAG, stats.toString());
      String trackId = "";
      if (statsMember.get("trackId") != null) {
        trackId = (String) statsMember.get("trackId");
      }
      // Long ids are logged from index 20 onward.
      if (trackId.length() > ID_THRESHOLD) {
        idLog = " id:" + trackId.substring(ID_THRESHOLD);
      } else {
        idLog = " id:" + trackId;
      }
      String type = stats.getType();
      // A media-source entry describes a local capture source. Its 0..1 audio level is scaled by
      // 32767, so 0.5 gives 16383.5.
      if ("media-source".equals(type)) {
        if (statsMember.containsKey("audioLevel")) {
          sendReport.audioLevel = ((Double) statsMember.get("audioLevel") * 32767);
          idLog += " audioLevelSend:" + sendReport.audioLevel;
        }
        if ("video".equals(statsMember.get("kind"))) {
          Object framesPerSecond = statsMember.get("framesPerSecond");
          long fps = (framesPerSecond == null ? 0 : (Long) framesPerSecond);
          // Low capture rate means under half the expected rate, with integer division. With
          // captureFps 30 the limit is 15, so 14 fps raises CAPTURER; with 25 the limit is 12.
          if (captureFps > 0 && fps < captureFps / 2) {
            videoError.update(LogReport.ErrorCode.CAPTURER, "fps low:" + fps);
          }
          videoError.checked = true;
        }
      } else if ("track".equals(type)) {
        if (statsMember.containsKey("audioLevel")) {
          receiveReport.audioLevel = ((Double) statsMember.get("audioLevel") * 32767);
          idLog += " audioLevelReceive:" + receiveReport.audioLevel;
        }
        if (!muteVideo && statsMember.containsKey("frameWidth") && statsMember.containsKey("decodingFps")) {
          if ((Long) statsMember.get("receiveFps") <= 0) {
            videoError.update(LogReport.ErrorCode.RTPDEMUX, "demux stop");
          } else if ((Long) statsMember.get("decodingFps") <= 0) {
            videoError.update(LogReport.ErrorCode.DECODER, "decoder stop");
          } else if ((Long) statsMember.get("renderFps") <= 0) {
            videoError.update(LogReport.ErrorCode.RENDER, "render stop");
          }
          videoError.checked = true;
        }
      } else if ("outbound-rtp".equals(type)) {
        // Simulcast layers arrive as a JSON string. Its parsed size is passed with the
        // first-video-packet event and is 0 when the array is empty or fails on its first object.
        String streams = (String) statsMember.get("subStreams");
        int subCount = 1;
        if (streams != null) {
          sendReport.subStreams = parseSubStreams(streams);
          HiCloudLog.d(TAG, "subStreams:" + streams);
          subCount = sendReport.subStreams.size();
        }
        long ssrc = (Long) statsMember.get("ssrc");
        String codecId = (String) statsMember.get("codecId");
        if (codecId != null) {
          // The mime type is read from the codec entry that codecId names in the same report.
          codec = (String) report.getStatsMap().get(codecId).getMembers().get("mimeType");
          idLog = idLog + " " + codec;
        }
        double timeStamp = stats.getTimestampUs();
        HiCloudLog.v(TAG, "send timestampUs:" + timeStamp);
        sendReport.timeStamp = timeStamp;
        // This variable holds the bytesSent value, while currentPacketsSent holds the packet
        // count.
        BigInteger packetsSent = (BigInteger) statsMember.get("bytesSent");
        long currentPacketsSent = (Long) statsMember.get("packetsSent");
        if ("video".equals(statsMember.get("mediaType"))) {
          sendReport.videoBytesSent = packetsSent.longValue();
          sendReport.videoPacketsSent = currentPacketsSent;
          sendReport.videoSsrc = ssrc;
          sendReport.videoCodec = codec;
          sendReport.totalEncodeTime = (Double) statsMember.get("totalEncodeTime");
          sendReport.videoFirCount = (Long) statsMember.get("firCount");
          sendReport.videoPliCount = (Long) statsMember.get("pliCount");
          sendReport.videoNackCount = (Long) statsMember.get("nackCount");
          String sourceId = (String) statsMember.get("mediaSourceId");
          if (!TextUtils.isEmpty(sourceId)) {
            RTCStats mediaSource = report.getStatsMap().get(sourceId);
            if (mediaSource != null) {
              Map<String, Object> sourceMember = mediaSource.getMembers();
              if (sourceMember != null) {
                // The send report's capture rate comes from the linked media-source entry and is
                // separate from the captureFps field used for the checks.
                sendReport.captureFps = (Long) sourceMember.get("framesPerSecond");
              }
            }
          }
          idLog = idLog + "video bytesSent:" + packetsSent + ",packetsSent:" + currentPacketsSent;
          // The cumulative count not exceeding last round's count means nothing was sent since
          // then. With video unmuted this raises SENDER.
          if (!muteVideo && currentPacketsSent <= lastVideoPacketsTransfer) {
            videoError.update(LogReport.ErrorCode.SENDER, "no new packets");
          }
          videoError.checked = true;
          lastVideoPacketsTransfer = currentPacketsSent;
          BigInteger firstPktSentTime = (BigInteger) statsMember.get("firstPktSentTime");
          // Raises event "7" with delay from publishTime for the first video packet, unless the
          // audio event already stood in for it while video was muted.
          if (!audioSentEvent && firstPktSentTime != null) {
            long tsMs = firstPktSentTime.longValue();
            if (tsMs > 0 && tsMs != firstVideoPktSentTs) {
              firstVideoPktSentTs = tsMs;
              LogReport.Get().ReportUserEvent(publishId, streamJointKey.userId, "7", (tsMs - publishTime), streamJointKey.isMain(), subCount, -1);
            }
          }
        } else if ("audio".equals(statsMember.get("mediaType"))) {
          sendReport.audioBytesSent = packetsSent.longValue();
          sendReport.audioPacketsSent = currentPacketsSent;
          idLog = idLog + "audio bytesSent:" + packetsSent + ",packetsSent:" + currentPacketsSent;
          if (codecId != null) {
            sendReport.audioSampleRate = (Long) report.getStatsMap().get(codecId).getMembers().get("clockRate");
            idLog += ",sr:" + sendReport.audioSampleRate;
          }
          sendReport.audioSsrc = ssrc;
          sendReport.audioCodec = codec;
          if (!muteAudio && currentPacketsSent <= lastAudioPacketsTransfer) {
            audioError.update(LogReport.ErrorCode.SENDER, "no new packets");
          }
          audioError.checked = true;
          lastAudioPacketsTransfer = currentPacketsSent;
          BigInteger firstPktSentTime = (BigInteger) statsMember.get("firstPktSentTime");
          // The audio first-packet event is raised only for the main stream and only while video
          // is muted. It then sets audioSentEvent so the later video event is skipped.
          if (streamJointKey.isMain() && firstPktSentTime != null) {
            long tsMs = firstPktSentTime.longValue();
            if (tsMs > 0 && tsMs != firstAudioPktSentTs) {
              firstAudioPktSentTs = tsMs;
              if (muteVideo) {
                LogReport.Get().ReportUserEvent(publishId, streamJointKey.userId, "7", (tsMs - publishTime), streamJointKey.isMain());
                audioSentEvent = true;
              }
            }
          }
        }
        // The track entry named by this outbound entry supplies frame size, frames sent and send
        // fps for video, or audio processing noise and echo values for audio.
        RTCStats stat = report.getStatsMap().get(trackId);
        if (stat != null) {
          Map<String, Object> member = stat.getMembers();
          String kind = (String) member.get("kind");
          if ("video".equals(kind)) {
            long frameSent = (Long) member.get("framesSent");
            if (frameSent > 0) {
              Object width = member.get("frameWidth");
              if (width != null) {
                frameWidth = (Long) width;
              }
              Object heigth = member.get("frameHeight");
              if (heigth != null) {
                frameHeight = (Long) heigth;
              }
            }
            sendReport.width = frameWidth;
            sendReport.height = frameHeight;
            sendReport.framesSent = frameSent;
            sendReport.sendFps = (Double) member.get("framesPerSecond");
            long fps = (long) (sendReport.sendFps);
            // Applies the same half-of-captureFps limit to the send rate truncated to an integer,
            // so 29.7 counts as 29. Falling below it raises ENCODER.
            if (captureFps > 0 && fps < captureFps / 2) {
              videoError.update(LogReport.ErrorCode.ENCODER, "encode stop");
            }
            videoError.checked = true;
            idLog += " w:" + frameWidth + ",h:" + frameHeight + ",f:" + frameSent;
          } else if ("audio".equals(kind)) {
            HiCloudLog.v(TAG, member.toString());
            sendReport.audioInputNoise = (Double) member.get("apm_input_noise");
            sendReport.audioOutputNoise = (Double) member.get("apm_output_noise");
            sendReport.residualEcho = (Double) member.get("residual_echo_likelihood");
            sendReport.residualEchoRecentMax = (Double) member.get("residual_echo_likelihood_recent_max");
            HiCloudLog.i(TAG, "audioInputNoise:" + sendReport.audioInputNoise
                    + ",audioOutputNoise:" + sendReport.audioOutputNoise
                    + ",residualEcho:" + sendReport.residualEcho
                    + ",residualEchoRecentMax:" + sendReport.residualEchoRecentMax);
          }
        }
        // Finds the remote-inbound-rtp entry whose localId names this outbound entry and takes
        // loss and rtt from the first match. A kind of "audio" fills the audio fields, and any
        // other kind fills the video fields.
        for (RTCStats s : report.getStatsMap().values()) {
          if (s.getType().equals("remote-inbound-rtp")) {
            Map<String, Object> map = s.getMembers();
            String localId = (String) map.get("localId");
            if (stats.getId().equals(localId)) {
              int packedLost = (Integer) map.get("packetsLost");
              double rtt = (Double) map.get("roundTripTime");
              double jitter = (Double) map.get("jitter");
              String remoteKind = (String) map.get("kind");
              if ("audio".equals(remoteKind)) {
                sendReport.audioPacketsLost = packedLost;
                sendReport.audioRtt = rtt;
              } else {
                sendReport.videoPacketsLost = packedLost;
                sendReport.videoRtt = rtt;
              }
              idLog = idLog + " " + remoteKind + " rtt:" + rtt + ",packetsLost:" + packedLost + " ,jitter:" + ((float) jitter);
              break;
            }
          }
        }
        HiCloudLog.i(TAG, "send publishId:" + publishId + " " + idLog);
        hasSend = true;
      } else if ("inbound-rtp".equals(type)) {
        long ssrc = (Long) statsMember.get("ssrc");
        String codecId = (String) statsMember.get("codecId");
        if (codecId != null) {
          codec = (String) report.getStatsMap().get(codecId).getMembers().get("mimeType");
          idLog = idLog + " " + codec;
        }
        double rtt = 0.0D;
        if (statsMember.containsKey("roundTripTime")) {
          rtt = (Double) statsMember.get("roundTripTime");
        }
        // The decode time is read afresh for every inbound entry and stored only for video.
        // Without the reset, an entry lacking decodeTimeMs would carry the previous entry's value.
        long decodeMs = 0L;
        if (statsMember.containsKey("decodeTimeMs")) {
          decodeMs = ((BigInteger) statsMember.get("decodeTimeMs")).longValue();
        }
        double jitter = 0.0D;
        if (statsMember.containsKey("jitter")) {
          jitter = (Double) statsMember.get("jitter");
        }
        BigInteger bytesReceived = (BigInteger) statsMember.get("bytesReceived");
        int packetsLost = (Integer) statsMember.get("packetsLost");
        long packetsReceived = (Long) statsMember.get("packetsReceived");
        double timeStamp = stats.getTimestampUs();
        HiCloudLog.v(TAG, "receive timestampUs:" + timeStamp);
        receiveReport.timeStamp = timeStamp;
        if ("video".equals(statsMember.get("mediaType"))) {
          receiveReport.videoBytesReceive = bytesReceived.longValue();
          receiveReport.videoPacketsLost = packetsLost;
          receiveReport.videoPacketsReceive = packetsReceived;
          receiveReport.fir = (Long) statsMember.get("firCount");
          receiveReport.pli = (Long) statsMember.get("pliCount");
          receiveReport.nack = (Long) statsMember.get("nackCount");
          receiveReport.videoCodec = codec;
          receiveReport.videoSsrc = ssrc;
          receiveReport.decode_ms = decodeMs;
          idLog += " b:" + bytesReceived + ",pls:" + packetsLost + ",pks:" + packetsReceived + ",rtt:" + rtt + " ,jt:" + jitter;
          // Uses the same video counter as the send path. A receive count not above the stored one
          // raises RECEIVER while video is unmuted.
          if (!muteVideo && packetsReceived <= lastVideoPacketsTransfer) {
            videoError.update(LogReport.ErrorCode.RECEIVER, "no new packets");
          }
          videoError.checked = true;
          lastVideoPacketsTransfer = packetsReceived;
        } else if ("audio".equals(statsMember.get("mediaType"))) {
          receiveReport.audioBytesReceive = bytesReceived.longValue();
          receiveReport.audioPacketsLost = packetsLost;
          receiveReport.audioPacketsReceive = packetsReceived;
          receiveReport.audioCodec = codec;
          receiveReport.audioSsrc = ssrc;
          if (codecId != null) {
            receiveReport.audioSampleRate = (Long) report.getStatsMap().get(codecId).getMembers().get("clockRate");
          }
          idLog += " b:" + bytesReceived + ",pls:" + packetsLost + ",pks:" + packetsReceived + ",rtt:" + rtt + " ,jt:" + jitter + ",srt:" + receiveReport.audioSampleRate;
          if (!muteAudio && packetsReceived <= lastAudioPacketsTransfer) {
            audioError.update(LogReport.ErrorCode.RECEIVER, "no new packets");
          }
          audioError.checked = true;
          lastAudioPacketsTransfer = packetsReceived;
        }
        // The linked track entry supplies delays, frame size, dropped frames and fps for video, or
        // delay and interruption totals for audio.
        RTCStats stat = report.getStatsMap().get(trackId);
        if (stat != null) {
          Map<String, Object> member = stat.getMembers();
          double estimateDelay = 0.0D;
          if (member.containsKey("currentDelaySec")) {
            // Delays are given in seconds and stored in milliseconds, so 0.08 gives 80.
            estimateDelay = (Double) member.get("currentDelaySec") * 1000;
          }

          double jitterBufferDelay = 0.0D;
          if (member.containsKey("jitterBufferSec")) {
            jitterBufferDelay = (Double) member.get("jitterBufferSec") * 1000;
          }

          HiCloudLog.v(TAG, member.toString());
          String kind = (String) member.get("kind");
          if ("video".equals(kind)) {
            long frameReceived = (Long) member.get("framesReceived");
            // The frame size is taken only after at least one frame was received, otherwise the
            // shared values from earlier entries stay.
            if (frameReceived > 0) {
              Object width = member.get("frameWidth");
              if (width != null) {
                frameWidth = (Long) width;
              }
              Object height = member.get("frameHeight");
              if (height != null) {
                frameHeight = (Long) height;
              }
            }
            Object frameDropped = member.get("framesDropped");
            if (frameDropped != null) {
              receiveReport.frameDropped = (Long) frameDropped;
            }
            receiveReport.width = frameWidth;
            receiveReport.height = frameHeight;
            receiveReport.framesReceived = frameReceived;
            idLog += " w:" + frameWidth + ",h:" + frameHeight + ",f:" + frameReceived + ",dr:" + receiveReport.frameDropped + ",dt:" + receiveReport.decode_ms + ",estimateDelay:" + estimateDelay + ",videoJitter:" + jitterBufferDelay;
            receiveReport.videoEstimateDelay = estimateDelay;
            receiveReport.videoJitter = jitterBufferDelay;
            receiveReport.receiveFps = (Long) member.get("receiveFps");
            receiveReport.renderFps = (Long) member.get("renderFps");
            idLog += " receiveFps:" + receiveReport.receiveFps + ",renderFps:" + receiveReport.renderFps;
          } else if ("audio".equals(kind)) {
            HiCloudLog.v(TAG, member.toString());
            receiveReport.audioEstimateDelay = estimateDelay;
            receiveReport.audioJitter = jitterBufferDelay;
            idLog += " audioEstimateDelay:" + receiveReport.audioEstimateDelay + ",audioJitter:" + receiveReport.audioJitter;

            // Interruption totals are cumulative since the track started. The duration is
            // converted to milliseconds, so 1.25 s gives 1250.
            receiveReport.audioInterruptionCount = (Long) member.get("interruptionCount");
            receiveReport.audioInterruptionDuration = (long) ((Double) member.get("totalInterruptionDuration") * 1000);
            receiveReport.audioDuration = (Double) member.get("totalSamplesDuration");
            idLog += " audioInterruptionCount:" + receiveReport.audioInterruptionCount
                    + ",audioInterruptionDuration:" + receiveReport.audioInterruptionDuration;
          }
        }
        HiCloudLog.i(TAG, "receive subscribeId:" + subscribeId + " " + idLog);
        hasReceived = true;
      } else if ("send-bandwidth".equals(type)) {
        sendBandwidth = (Long) statsMember.get("availableSendBandwidth");
        targetBandwidth = (Long) statsMember.get("targetEncBitrate");
        actualBandwidth = (Long) statsMember.get("actualEncBitrate");
        sendReport.transmitBps = (Long) statsMember.get("transmitBitrate");
        sendReport.reTransmitBps = (Long) statsMember.get("retransmitBitrate");
        BigInteger remb = (BigInteger) statsMember.get("sendRemb");
        if (remb != null) {
          sendRemb = remb.longValue();
        }
        HiCloudLog.i(TAG, "sendBw:" + sendBandwidth + ",targetBw:" + targetBandwidth + ",actualBw:" + actualBandwidth
                + ",sendRemb:" + sendRemb);
      } else if ("receive-bandwidth".equals(type)) {
        receiveBandwidth = (Long) statsMember.get("availableRecvBandwidth");
        BigInteger remb = (BigInteger) statsMember.get("recvRemb");
        if (remb != null) {
          receiveRemb = remb.longValue();
        }
        HiCloudLog.i(TAG, "recvBw:" + receiveBandwidth + ",receiveRemb:" + receiveRemb);
      } else if ("remote-candidate".equals(type)) {
        // A non-host remote candidate sets the address. When a delivery holds several non-host
        // candidates, the last one met in map order wins.
        if (!"host".equals(statsMember.get("candidateType"))) {
          mfsIp = (String) statsMember.get("ip") + ":" + (Integer) statsMember.get("port");
        }
      } else if ("local-candidate".equals(type) && !"host".equals(statsMember.get("candidateType"))) {
        String ip = (String) statsMember.get("ip");
        Integer port = (Integer) statsMember.get("port");
        mfsIp = ip + ":" + port;
        LogReport.Get().updateLocalMFS(ip + ":" + port);
      }
    }
    // The listener receives each report before the same data is flattened into log records.
    if (hasReceived) {
      receiveReport.videoMute = muteVideo;
      receiveReport.audioMute = muteAudio;
      receiveReport.receiveBandwidth = receiveBandwidth;
      receiveReport.receiveRemb = receiveRemb;
      statisticsReporter.onReceiveReport(streamJointKey, receiveReport, subscribeId);
      reportReceiver(receiveReport);
    }
    if (hasSend) {
      sendReport.videoMute = muteVideo;
      sendReport.audioMute = muteAudio;
      sendReport.availableSendBandwidth = sendBandwidth;
      sendReport.targetEncBps = targetBandwidth;
      sendReport.actualEncBps = actualBandwidth;
      sendReport.sendRemb = sendRemb;
      statisticsReporter.onSendReport(streamJointKey, sendReport);
      reportSender(sendReport);
    }
    // An error is reported only when it is valid and its code differs from the last stored one, so
    // a stall lasting several rounds reports once. "2" marks video and "1" marks audio.
    if (videoError.valid() && videoError.errCode != this.lastVideoError) {
      LogReport.Get().ReportError(publishId, streamJointKey.userId, "2", videoError.errCode.key(), videoError.errDesc, this.mfsIp, streamJointKey.isMain());
    }
    // The code is stored only if a check ran, so a round with no matching entries leaves the
    // comparison for the next round unchanged.
    if (videoError.checked) {
      this.lastVideoError = videoError.errCode;
    }
    if (audioError.valid() && audioError.errCode != this.lastAudioError) {
      LogReport.Get().ReportError(publishId, streamJointKey.userId, "1", audioError.errCode.key(), audioError.errDesc, this.mfsIp, streamJointKey.isMain());
    }
    if (audioError.checked) {
      this.lastAudioError = audioError.errCode;
    }
  }

  /**
   * Forwards each raw 0..1 audio level, unscaled, for local media-source entries and remote track
   * entries that carry one. A report may therefore produce several volume callbacks.
   */
  @Override
  public void onSimpleAudioStatsDelivered(RTCStatsReport report) {
    if (!this.statisticsThread.isCurrent()) {
      this.statisticsThread.postRunnable(() -> {
        onSimpleAudioStatsDelivered(report);
      });
      return;
    }
    for (RTCStats s : report.getStatsMap().values()) {
      if ("media-source".equals(s.getType()) && s.getMembers().containsKey("audioLevel")) {
        double value = (Double) s.getMembers().get("audioLevel");
        statisticsReporter.onAudioVolumeReport(streamJointKey, value);
      }
      if ("track".equals(s.getType()) && s.getMembers().containsKey("audioLevel")) {
        double value = (Double) s.getMembers().get("audioLevel");
        statisticsReporter.onAudioVolumeReport(streamJointKey, value);
      }
    }
  }

  /**
   * Gives "1" for the main stream and "2" for any other stream.
   */
  private String getStreamType() {
    return String.valueOf(streamJointKey.isMain() ? 1 : 2);
  }

  /**
   * Listener for the filled reports and volume levels. The shown code calls it from the statistics
   * thread.
   */
  public interface StatisticsReporter {
    void onReceiveReport(StreamJointKey streamJointKey, HiCloudStatisticsReceiveReport report, String subscribeId);

    void onSendReport(StreamJointKey streamJointKey, HiCloudStatisticsSendReport report);

    void onAudioVolumeReport(StreamJointKey streamJointKey, double audioVolume);
  }
}
