/*
 * A started, never bound, service that a widget host drives with commands. handleCommand reads the
 * command and its context from the intent extras and dispatches to one of the two abstract
 * handlers the subclass implements. Replies go back through notifyWidgetDataUpdated, which builds
 * an intent aimed at the host package and hands it to sendData.
 */
package com.ju.widget.sdk.connector;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ju.widget.sdk.util.Log;

/**
 * The business side of a launcher widget: a service that the widget host starts with a command
 * (IRemoteBusinessConnector.CMD_*) and that sends widget data back to the host's widget service
 * (IWidgetServiceConnector.ACT_*).
 */
public abstract class AbsBusiness extends Service implements IWidgetServiceConnector {
    /**
     * Extra keys shared by both directions: commands coming in and data intents going out.
     */
    public static final String EXTRA_PACKAGE = "package";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_VERSION = "version";
    public static final String EXTRA_PRODUCT_ID = "product_id";
    public static final String EXTRA_WIDGET_ID = "widget_id";
    public static final String EXTRA_PARAMS = "params";
    public static final String EXTRA_DATA = "data";

    protected final String mTag;
    protected final String mProductId;
    protected final int mVersion;

    protected AbsBusiness(String tag, String productId, int version) {
        mTag = tag;
        mProductId = productId;
        mVersion = version;
    }

    /**
     * Returning null means the service cannot be bound; it only acts on start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Overriding without calling super keeps the default onStartCommand from also invoking
     * onStart, so each start intent is handled once. START_NOT_STICKY: a killed process is not
     * restarted to replay anything.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleCommand(intent);
    }

    private void handleCommand(Intent intent) {
        // The system may deliver a null intent; there is nothing to dispatch then.
        if (intent == null) {
            return;
        }
        String pkg = intent.getStringExtra(EXTRA_PACKAGE);
        // A missing command reads as -1 and lands in the default branch. A missing version reads
        // as 0, which compatBusinessVersion treats as "host gave none".
        int command = intent.getIntExtra(EXTRA_COMMAND, -1);
        int version = intent.getIntExtra(EXTRA_VERSION, 0);
        String productId = intent.getStringExtra(EXTRA_PRODUCT_ID);
        String widgetId = intent.getStringExtra(EXTRA_WIDGET_ID);
        String params = intent.getStringExtra(EXTRA_PARAMS);
        Log.d(mTag, "command:", command, pkg, version, productId, widgetId);
        switch (command) {
            case IRemoteBusinessConnector.CMD_QUERY_ALL_WIDGET:
                queryAllWidget(pkg, version, productId, widgetId, params);
                break;
            case IRemoteBusinessConnector.CMD_UPDATE_WIDGET_DATA:
                updateWidgetData(pkg, version, productId, widgetId, params);
                break;
            default:
                Log.w(mTag, "unknown command:", command);
                break;
        }
    }

    protected abstract void queryAllWidget(String pkg, int version, String productId, String widgetId, String params);

    protected abstract void updateWidgetData(String pkg, int version, String productId, String widgetId, String params);

    /**
     * The protocol version both sides speak: the host's when it gives one, else this business's.
     */
    protected int compatBusinessVersion(int remoteVersion, int localVersion) {
        // For example, remote 0 with local 3 gives 3, and remote 2 with local 5 gives 2: a
        // positive host value always wins.
        return remoteVersion > 0 ? remoteVersion : localVersion;
    }

    /**
     * Sends a widget's new data (JSON) to the widget service of the host package.
     */
    protected void notifyWidgetDataUpdated(String pkg, int version, String productId, String widgetId, String data) {
        // setPackage makes the intent explicit to the host app. EXTRA_PACKAGE carries this app's
        // own package so the host knows who sent the data.
        Intent intent = new Intent(INTENT_ACTION)
                .setPackage(pkg)
                .putExtra(EXTRA_ACTION, ACT_UPDATE_WIDGET_DATA)
                .putExtra(EXTRA_PACKAGE, getPackageName())
                .putExtra(EXTRA_VERSION, version)
                .putExtra(EXTRA_PRODUCT_ID, productId)
                .putExtra(EXTRA_WIDGET_ID, widgetId)
                .putExtra(EXTRA_DATA, data);
        sendData(intent);
    }

    /**
     * Subclasses can override this to change how intents reach the host; the default starts the
     * host's service.
     */
    @Override
    public void sendData(Intent intent) {
        startService(intent);
    }
}
