/*
 * Reports whether a package is marked as updating in a content provider described by
 * UpdateServiceContract, and registers the package there the first time it is asked about. A
 * lazily created singleton keeps a weak reference to the application context, set by the first
 * getInstance call that passes a non-null context. isAppInUpdating then looks the package up in
 * update info and, if it is there, reads the status column from app info.
 */
package com.fenmevik.tv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenmevik.data.UpdateServiceContract;

import java.lang.ref.WeakReference;

/**
 * <p>This class provides the APIs to delivery and checking update app info
 * 
 */

public class UpdateAppManager
{
	/**
	 * @ignore
	 */
  	public static final String TAG = "UpdateAppManager";
	private static class SingletonHolder 
	{
        public static UpdateAppManager instance = new UpdateAppManager();
    }
	
	private WeakReference<Context> mContextRef;

    /**
     * Initialize gloable instance
     *
     * @param context
     * @return
     */
	public static UpdateAppManager getInstance(Context context)
	{
		if (context != null)
		{
			// Only the first non-null context is kept and later ones are ignored; the reference
			// points at the long-lived application context rather than the component passed in.
			if (SingletonHolder.instance.mContextRef == null)
	        {
	        	SingletonHolder.instance.mContextRef = new WeakReference<Context>(context.getApplicationContext());
	        	SingletonHolder.instance.init();
	        }
		}
		// If no context has been set yet, the instance is returned without one and isAppInUpdating
		// returns false.
		return SingletonHolder.instance;
    }
	/**
	 * @ignore
	 */
    private void init()
    {
        getContext();
    }

	/**
	 * @ignore
	 */
    private Context getContext()
    {
        if (mContextRef != null)
        {
            return mContextRef.get();
        }
        else
        {
            return null;
        }
    }
	/**
	 * check whether or not is in updating state
     */
	public boolean isAppInUpdating(String packageName)
    {
        Context ctx = getContext();
		int update_status = -1;
		boolean status = false;

		// A missing context, or a null or empty package name, yields false without touching the
		// provider.
		if( ctx == null || packageName == null || packageName.equals(""))
		{
            /* ext value is invaild */
            Log.w(TAG,"Invaild");
			return false;
		}
		String[] selectionArgList = new String[] { packageName };
        String updateInfoColumns[] = {"_id"};
        Cursor cursor = ctx.getContentResolver().query(UpdateServiceContract.UpdateInfo.CONTENT_URI_SINGULAR_UPDATEINFO, updateInfoColumns, "package_name=?", selectionArgList, null);
        try
        {
			// A package already present in update info has its status read from the first app info
			// row with that package name.
			if(cursor != null && cursor.getCount() != 0)
			{
				String appStatusColumns[] = {"status"};

				Cursor statusCursor = ctx.getContentResolver().query(UpdateServiceContract.AppInfo.CONTENT_URI_APPINFO, appStatusColumns, "package_name=?", selectionArgList, null);
				if(statusCursor != null)
				{
    				try
                    {
        				if (statusCursor.moveToFirst())
        				{
        					int  status_col = statusCursor.getColumnIndexOrThrow("status");
        					update_status = statusCursor.getInt(status_col);
        				}
    				}
                    catch (Exception e)
                    {
        				Log.e(TAG,"Problem getting app update status. Package= " + packageName + " Error= " + e.toString());
    				}
                    finally
                    {
        				statusCursor.close();
    				}
				}
			}
        	else
            {
	        	// An unknown package is registered: the id of the new update info row is taken
	        	// from the last path segment of the returned URI (a URI ending in /42 gives 42)
	        	// and links a new app info row with status 0, so this call returns false.
	        	ContentValues baseValue = new ContentValues();
				baseValue.put("package_name", packageName);
	            String consolation = ctx.getContentResolver().insert(UpdateServiceContract.UpdateInfo.CONTENT_URI, baseValue).toString();
				int update_base_id = Integer.parseInt(consolation.substring(consolation.lastIndexOf("/")+1));

				ContentValues appValue = new ContentValues();
				appValue.put("package_name", packageName);
				appValue.put("updating_id", update_base_id);
				appValue.put("status_info", "");
				appValue.put("status", 0);

				ctx.getContentResolver().insert(UpdateServiceContract.AppInfo.CONTENT_URI, appValue);
        	}
		}
        catch (Exception e)
        {
			Log.e(TAG,"Problem getting app update status. Package= " + packageName + " Error= " + e.toString());
		}
		finally
		{
            if(cursor != null)
            {
                cursor.close();
                cursor = null;
            }
        }

		// Any status other than 1 gives false, including the -1 left when no app info row is found
		// or reading fails.
		if( update_status == 1 ) status = true;

        return status;
    }
}
