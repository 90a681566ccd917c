package android.content.pm;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Compile-only stand-in for the platform's hidden install callback, which Android 15 no longer
 * has: the silent install finds it absent (Class.forName) and reports the install as refused.
 */
public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
