// Stand-in for the Hitry SDK's video input interface bean (see com.hitry.sdk.Hitry).
package com.hitry.sdk.model;

public class InputInterface {
    private final int mInputInterfaceId;

    public InputInterface(int inputInterfaceId) {
        mInputInterfaceId = inputInterfaceId;
    }

    public int getInputInterfaceId() {
        return mInputInterfaceId;
    }
}
