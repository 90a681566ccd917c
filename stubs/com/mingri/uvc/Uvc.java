// Stand-in for the Minrray (mingri) UVC camera-control library of UT600/UT30 boxes: pan, tilt and
// presets of the box camera. No such camera is attached here; every command answers -1 (failed).
package com.mingri.uvc;

public class Uvc {
    private final int mIndex;

    private Uvc(int index) {
        mIndex = index;
    }

    public static Uvc open(int index) {
        return new Uvc(index);
    }

    public int startPtz(int direction) {
        return -1;
    }

    public int stopPtz(byte direction) {
        return -1;
    }

    public int setPreset(int id) {
        return -1;
    }

    public int clearPreset(int id) {
        return -1;
    }

    public int callPreset(int id) {
        return -1;
    }
}
