// Stand-in for the Minrray UT600 HIDL service (HDMI-in status and events). No such service runs
// here: getService finds none, as on a device without it, and MinrrayUtil logs and goes on.
package vendor.minrray.hardware.mrservice.V1_0;

import android.os.RemoteException;

public interface IMrService {
    interface invokeCallback {
        void onValues(int result, HidlParcel hidlParcel);
    }

    static IMrService getService() throws RemoteException {
        return null;
    }

    void invoke(HidlParcel parcel, invokeCallback callback) throws RemoteException;

    boolean registerCallBack(IServiceCallBack callback) throws RemoteException;
}
