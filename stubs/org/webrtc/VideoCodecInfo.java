// Stand-in for WebRTC's Java API (org.webrtc): a codec name with its parameters.
package org.webrtc;

import java.util.Map;

public class VideoCodecInfo {
    public final String name;
    public final Map<String, String> params;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    @Override
    public String toString() {
        return "VideoCodec{" + name + " " + params + "}";
    }
}
