// Stand-in for the TV framework's key-blocking service (vendor android.os API): it keeps the blocked keys
// and the listener; nothing here presses keys, so the listener is never called.
package android.os;

public class KeysProhibitorManager {
    private static final KeysProhibitorManager INSTANCE = new KeysProhibitorManager();
    private IKeysProhibitorEventListener mListener;
    private int[] mKeys;

    public static KeysProhibitorManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(IKeysProhibitorEventListener listener) {
        mListener = listener;
    }

    public void unregisterListener() {
        mListener = null;
    }

    public void prohibitKeys(int[] keys) {
        mKeys = keys;
    }

    public void restoreKeys() {
        mKeys = null;
    }
}
