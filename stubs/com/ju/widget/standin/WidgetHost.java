// Stand-in for the launcher that hosts the widgets: it asks a business app for a widget's data
// with the WIDGET_BUSINESS commands (1001 query, 1101 update) and keeps, per widget, the data the
// business sends to its WIDGET_SERVICE (2101).
package com.ju.widget.standin;

import android.content.Intent;
import android.util.Log;

import com.ju.widget.sdk.connector.AbsBusiness;
import com.ju.widget.sdk.connector.IRemoteBusinessConnector;
import com.ju.widget.sdk.connector.IWidgetServiceConnector;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WidgetHost {
    public static final String PACKAGE = "com.zalmevik.widget.launcher";
    private static final String ACTION_BUSINESS = "com.ju.widget.intent.action.WIDGET_BUSINESS";

    private final Map<String, String> mData = new ConcurrentHashMap<>();

    /**
     * The command intent for the business app's widget service.
     */
    public Intent command(String businessPackage, int command, int version, String productId, String widgetId) {
        return new Intent(ACTION_BUSINESS)
                .setPackage(businessPackage)
                .putExtra(AbsBusiness.EXTRA_PACKAGE, PACKAGE)
                .putExtra(AbsBusiness.EXTRA_COMMAND, command)
                .putExtra(AbsBusiness.EXTRA_VERSION, version)
                .putExtra(AbsBusiness.EXTRA_PRODUCT_ID, productId)
                .putExtra(AbsBusiness.EXTRA_WIDGET_ID, widgetId);
    }

    public Intent requestUpdate(String businessPackage, int version, String productId, String widgetId) {
        return command(businessPackage, IRemoteBusinessConnector.CMD_UPDATE_WIDGET_DATA, version, productId, widgetId);
    }

    /**
     * Takes an intent a business sent to this host's widget service; false when it isn't one.
     */
    public boolean receive(Intent intent) {
        if (!IWidgetServiceConnector.INTENT_ACTION.equals(intent.getAction()) || !PACKAGE.equals(intent.getPackage())) {
            return false;
        }
        int act = intent.getIntExtra(AbsBusiness.EXTRA_ACTION, -1);
        String widgetId = intent.getStringExtra(AbsBusiness.EXTRA_WIDGET_ID);
        if (act == IWidgetServiceConnector.ACT_UPDATE_WIDGET_DATA && widgetId != null) {
            mData.put(widgetId, intent.getStringExtra(AbsBusiness.EXTRA_DATA));
        } else if (act == IWidgetServiceConnector.ACT_REMOVE_WIDGET && widgetId != null) {
            mData.remove(widgetId);
        } else {
            Log.w("WidgetHostStandIn", "action " + act + " not kept");
        }
        return true;
    }

    /** The data last sent for the widget, null if none. */
    public String getData(String widgetId) {
        return mData.get(widgetId);
    }
}
