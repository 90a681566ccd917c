// Stand-in for the Hitry SDK's camera device bean (see com.hitry.sdk.Hitry): one video input of a
// Dahua camera box, by its input id.
package com.hitry.sdk.model;

public class CameraDeviceInfo {
    private final String mId;

    public CameraDeviceInfo(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
