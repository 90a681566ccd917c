// Stand-in for the TV framework's key-blocking service (vendor android.os API). Compile-only: a
// plain TV lacks it, so ProhibitKey's calls fail inside their try/catch, as on such a device.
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
