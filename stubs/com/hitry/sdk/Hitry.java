// Stand-in for the Hitry SDK of Dahua camera boxes (the vendor's pan-tilt-zoom and video-input
// control). No such camera exists here: the box reports its one built-in video input, and pan,
// tilt and zoom commands reach no motor.
package com.hitry.sdk;

import com.hitry.sdk.model.InputInterface;

import java.util.ArrayList;

public final class Hitry {

    private static final PtzControl PTZ = new PtzControl();
    private static final VideoControl2 VIDEO = new VideoControl2();

    private Hitry() {
    }

    public static PtzControl getIPtzControl() {
        return PTZ;
    }

    public static VideoControl2 getIVideoControl2() {
        return VIDEO;
    }

    /** Pan and tilt: horizontal and vertical direction (0 stop, 1 and 2 the two ways) and speeds. */
    public static final class PtzControl {
        public void move(int horizontal, int vertical, int hSpeed, int vSpeed) {
        }
    }

    public static final class VideoControl2 {
        public ArrayList<InputInterface> getInputInterface() {
            ArrayList<InputInterface> list = new ArrayList<>();
            list.add(new InputInterface(0));
            return list;
        }

        /** A relative zoom step; 0 stops the zoom. */
        public void zoom(int inputInterfaceId, float step) {
        }
    }
}
