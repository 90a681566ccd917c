// Stand-in for the Minrray HIDL service's event callback (see IMrService).
package vendor.minrray.hardware.mrservice.V1_0;

import android.os.RemoteException;

public interface IServiceCallBack {
    void onEvent(EventMessage param) throws RemoteException;

    void onProcess(EventMessage param) throws RemoteException;

    abstract class Stub implements IServiceCallBack {
    }
}
