/*
 * Describes an audio output device as a pair of type and priority codes. It defines constants for
 * each type and a static switch that maps a type to its default priority.
 */
package com.fenmevik.tv.common;

/**
* Class for Audio output device
* @hide
*/
public class TvAudioOutputDevice {
    /** @hide **/
    public static final int TV_TYPE = 0;
    /** @hide **/
    public static final int SPDIF_TYPE = 1;
    /** @hide **/
    public static final int ARC_TYPE = 2;
    /** @hide **/
    public static final int BLUETOOTH_TYPE = 3;
    /** @hide **/
    public static final int USB_TYPE = 4;
    /** @hide **/
    public static final int EARPHONE_TYPE = 5;
    /** @hide **/
    public static final int VIRTUAL_DEVICE_TYPE = 6;

    /** @hide **/
    public static final int TV_PRIORITY               = 2;
    /** @hide **/
    public static final int SPDIF_PRIORITY            = 3;
    /** @hide **/
    public static final int EARPHONE_PRIORITY         = 4;
    /** @hide **/
    public static final int ARC_PRIORITY              = 5;
    /** @hide **/
    public static final int USB_PRIORITY              = 6;
    /** @hide **/
    public static final int BLUETOOTH_PRIORITY        = 7;
    /** @hide **/
    public static final int VIRTUAL_DEVICE_PRIORITY   = 8;

    /**
     * These defaults are always replaced, since the only constructor assigns both fields.
     */
    private int mType     = TV_TYPE;
    private int mPriority = TV_PRIORITY;

    /** @hide */
    public TvAudioOutputDevice(int type, int priority) {
        // Type and priority are stored as given, with no check that they agree with
        // convertTypeToPriority.
        mType     = type;
        mPriority = priority;
    }

    /** @hide */
    public int getAudioDeviceType() {
        return mType;
    }

    /** @hide */
    public int getAudioDevicePriority() {
        return mPriority;
    }

    /** @hide */
    public void setAudioDeviceType(int type) {
        // Changing the type does not recompute the priority. Use convertTypeToPriority and
        // setAudioDevicePriority to keep the two in step.
        mType = type;
    }

    /** @hide */
    public void setAudioDevicePriority(int priority) {
        mPriority = priority;
    }

    /** @hide */
    public static int convertTypeToPriority(int type){
        // Priorities rise from TV at 2 to virtual device at 8. For example, type 4 (USB_TYPE) maps
        // to 6.
        int priority = TV_PRIORITY;
        switch(type){
        case TV_TYPE:
          priority = TV_PRIORITY;
          break;
        case SPDIF_TYPE:
          priority = SPDIF_PRIORITY;
          break;
        case EARPHONE_TYPE:
          priority = EARPHONE_PRIORITY;
          break;
        case ARC_TYPE:
          priority = ARC_PRIORITY;
          break;
        case USB_TYPE:
          priority = USB_PRIORITY;
          break;
        case BLUETOOTH_TYPE:
          priority = BLUETOOTH_PRIORITY;
          break;
        case VIRTUAL_DEVICE_TYPE:
          priority = VIRTUAL_DEVICE_PRIORITY;
          break;
        // Unknown types get 0, which is below every defined priority.
        default:
          priority = 0;
          break;
        }
        return priority;
    }
}
