// Stand-in for the key-blocking service's listener (see KeysProhibitorManager).
package android.os;

public interface IKeysProhibitorEventListener {
    void onKeyEvent(int keyCode) throws RemoteException;

    abstract class Stub implements IKeysProhibitorEventListener {
    }
}
