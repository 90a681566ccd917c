// Stand-in (compile only) for the VHD box's "vhdservice" system service; this host has no such
// service, so getSystemService("vhdservice") is null and the class is absent at run time.
package android.app;

public class VhdControlManager {
    public void startCamera() {
    }

    public void setCameraControl(String id, String value, int channel) {
    }

    public void setCameraControlMode(String mode) {
    }

    public void setLedColor(int color) {
    }

    public void setLedState(String state) {
    }

    public String getCurrentLedState() {
        return null;
    }

    public String getCurrentLedColorHex() {
        return null;
    }

    public int getCurrentLedColorToInt() {
        return 0;
    }
}
