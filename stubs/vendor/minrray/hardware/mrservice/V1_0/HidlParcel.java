// Stand-in for the Minrray HIDL request/answer bean (see IMrService).
package vendor.minrray.hardware.mrservice.V1_0;

import java.util.ArrayList;

public final class HidlParcel {
    public int msgType;
    public ArrayList<Byte> bodyChar = new ArrayList<>();

    @Override
    public String toString() {
        return "HidlParcel{msgType=" + msgType + ", body=" + bodyChar + "}";
    }
}
