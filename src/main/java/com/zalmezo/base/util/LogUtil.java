/*
 * Filters log messages and forwards them to android.util.Log under one shared tag. The public v,
 * d, i, w and e methods pass TAG to a matching private method. That method drops the message when
 * ENABLE_LOG is false or when logLevel is above its Android level, and otherwise joins the text
 * with the arguments. The threshold defaults to Log.ERROR and can be set by the vhd.log.level
 * property when the class loads.
 */
package com.zalmezo.base.util;

import android.util.Log;

public class LogUtil {

	// Debug Logging Functions
	static public boolean ENABLE_LOG = true;
	static public final int LOG_LEVEL_DEFAULT = Log.ERROR;
	static public final String LOG_LEVEL_PROPERTY = "vhd.log.level";
	static public int logLevel = LOG_LEVEL_DEFAULT;
	static public String TAG = "VHD";
	
	//
	// Get log level from SystemProperty
	//
	static
	{
		try
		{
			int level = LOG_LEVEL_DEFAULT;
			// The property must hold the numeric Android level, e.g. 3 for DEBUG; a non-numeric
			// value throws inside the try and leaves logLevel at Log.ERROR.
			String levelStr = SystemProp.getProperty(LOG_LEVEL_PROPERTY, String.valueOf(LOG_LEVEL_DEFAULT));
			level = Integer.parseInt(levelStr);
			logLevel = level;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Names and values are parallel arrays: entry i of one matches entry i of the other, from
	 * verbose to error.
	 */
	static public final String[] ListLogLevelName = 
	{ 
		"verbose", 
		"debug", 
		"info", 
		"warn", 
		"error" 
	};

	static public final int[] ListLogLevelValue = 
	{ 
		Log.VERBOSE, 
		Log.DEBUG, 
		Log.INFO, 
		Log.WARN, 
		Log.ERROR 
	};

	
	static public void v(String strLog, Object ... arg)
	{
		LOG_VERBOSE(TAG, strLog, arg);
	}
	
	static public void d(String strLog, Object ... arg)
	{
		LOG_DEBUG(TAG, strLog, arg);
	}

	static public void i(String strLog, Object ... arg)
	{
		LOG_INFO(TAG, strLog, arg);
	}

	static public void w(String strLog, Object ... arg)
	{
		LOG_WARN(TAG, strLog, arg);
	}

	static public void e(String strLog, Object ... arg)
	{
		LOG_ERROR(TAG, strLog, arg);
	}

	static private void LOG_VERBOSE(String tag, String strLog, Object ... arg)
	{
		// Android levels rise from VERBOSE 2 to ERROR 6, so with the default level only e()
		// reaches the log.
		if (!ENABLE_LOG || logLevel > Log.VERBOSE)
			return;
		
		// The message is strLog, a dash, then each argument's String.valueOf with no separator, so
		// v("open", 1, "x") gives open-1x.
		StringBuilder sb = new StringBuilder();
		sb.append(strLog);
		sb.append("-");
		for (Object a : arg)
			sb.append(String.valueOf(a));
		Log.v(tag, sb.toString());
	}

	static private void LOG_DEBUG(String tag, String strLog, Object ... arg)
	{
		if (!ENABLE_LOG || logLevel > Log.DEBUG)
			return;
		
		StringBuilder sb = new StringBuilder();
		sb.append(strLog);
		sb.append("-");
		for (Object a : arg)
			sb.append(String.valueOf(a));
		Log.d(tag, sb.toString());
	}

	static private void LOG_INFO(String tag, String strLog, Object ... arg)
	{
		if (!ENABLE_LOG || logLevel > Log.INFO)
			return;
		
		StringBuilder sb = new StringBuilder();
		sb.append(strLog);
		sb.append("-");
		for (Object a : arg)
			sb.append(String.valueOf(a));
		Log.i(tag, sb.toString());
	}

	static private void LOG_WARN(String tag, String strLog, Object ... arg)
	{
		if (!ENABLE_LOG || logLevel > Log.WARN)
			return;
		
		StringBuilder sb = new StringBuilder();
		sb.append(strLog);
		sb.append("-");
		for (Object a : arg)
			sb.append(String.valueOf(a));
		Log.w(tag, sb.toString());
	}

	static private void LOG_ERROR(String tag, String strLog, Object ... arg)
	{
		if (!ENABLE_LOG || logLevel > Log.ERROR)
			return;
		
		StringBuilder sb = new StringBuilder();
		sb.append(strLog);
		sb.append("-");
		for (Object a : arg)
			sb.append(String.valueOf(a));
		Log.e(tag, sb.toString());
	}
}
