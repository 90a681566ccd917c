// Stand-in for WebRTC's Java API (org.webrtc): a sender's encodings.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public static class Encoding {
        public String rid;
        public boolean active = true;
        public Integer maxBitrateBps;
        public Integer minBitrateBps;
        public Integer maxFramerate;
        public Double scaleResolutionDownBy;
        public Long ssrc;

        Encoding copy() {
            Encoding e = new Encoding();
            e.rid = rid;
            e.active = active;
            e.maxBitrateBps = maxBitrateBps;
            e.minBitrateBps = minBitrateBps;
            e.maxFramerate = maxFramerate;
            e.scaleResolutionDownBy = scaleResolutionDownBy;
            e.ssrc = ssrc;
            return e;
        }
    }

    /**
     * WebRTC's RtpParameters also carries rtcp, header extensions, codecs and a degradation
     * preference, and none of these exist here.
     */
    public final String transactionId;
    public final List<Encoding> encodings;

    RtpParameters(String transactionId, List<Encoding> encodings) {
        this.transactionId = transactionId;
        this.encodings = encodings;
    }

    RtpParameters copy() {
        List<Encoding> list = new ArrayList<>();
        for (Encoding e : encodings) {
            list.add(e.copy());
        }
        return new RtpParameters(transactionId, list);
    }
}
