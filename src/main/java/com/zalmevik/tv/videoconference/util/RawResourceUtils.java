/*
 * Reads a raw resource into a UTF-8 string, using one buffer sized by InputStream.available.
 */
package com.zalmevik.tv.videoconference.util;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class RawResourceUtils {
	public static String getRawText(Context context, int resourceId){
		// Returned empty when opening or reading throws, since the exception is only printed.
		String text = "";
        InputStream is= null;
        try{
            is  = context.getResources().openRawResource(resourceId);
            int len;  
            len = is.available();
            byte[] buffer = new byte[len];
            is.read(buffer);
            text = EncodingUtils.getString(buffer, "UTF-8");
            is.close();
        }catch(Exception e){
        	e.printStackTrace();
        }
		return text;
	}
}
