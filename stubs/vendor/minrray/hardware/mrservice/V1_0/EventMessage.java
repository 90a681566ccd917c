// Stand-in for the Minrray HIDL event bean (see IMrService).
package vendor.minrray.hardware.mrservice.V1_0;

public final class EventMessage {
    public int eventType;
    public String eventBody = "";

    @Override
    public String toString() {
        return "EventMessage{eventType=" + eventType + ", eventBody=" + eventBody + "}";
    }
}
