/*
 * Classifies the TV model by reading Android system properties through reflection and matching
 * them against fixed values. Most checks use one of two properties: a 24-character device id whose
 * first 12 and last 9 characters form a prefix/suffix pair, or a version string whose leading
 * digit or numeric value picks the generation. A few checks only test whether a flag property
 * equals "true". The one Context-based check asks the PackageManager which activities handle the
 * HOME intent and caches a positive result in a static field.
 */
package com.zalmevik.hitv.hicloud.util;

import java.lang.reflect.Method;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

public class CheckTVType
{
	/**
	 * 是否为Vidda1
	 */
	public static boolean isVidda1(){
		// The id must be exactly 24 characters: characters 0 to 11 form the prefix and 15 to 23
		// the suffix, so characters 12 to 14 are never compared.
		String siliconDeviceId = getSystemProperty("ro.product.hitdeviceprefix");
		// The length test also keeps both substring calls in range; a shorter or empty value
		// returns false instead of throwing.
		if (!TextUtils.isEmpty(siliconDeviceId) && siliconDeviceId.length() == 24) 
		{
			//设备前缀
			String deviceTVPrefix = siliconDeviceId.substring(0, 12);
			//设备后缀
			String deviceTVSuffix = siliconDeviceId.substring(15, 24);
			if (("861003009000".equals(deviceTVPrefix) && "000000056".equals(deviceTVSuffix))) {
				return true;
			}
		}
		return false;
    }
	
	/**
	 * 是否为Vidda2
	 */
	public static boolean isVidda2(){
		String siliconDeviceId = getSystemProperty("ro.product.hitdeviceprefix");
		if (!TextUtils.isEmpty(siliconDeviceId) && siliconDeviceId.length() == 24) 
		{
			//设备前缀
			String deviceTVPrefix = siliconDeviceId.substring(0, 12);
			//设备后缀
			String deviceTVSuffix = siliconDeviceId.substring(15, 24);
			// True when any one of the four prefix/suffix pairs matches exactly.
			if ((("861003009000".equals(deviceTVPrefix) && "000000703".equals(deviceTVSuffix))
					|| ("861003009000".equals(deviceTVPrefix) && "000000059".equals(deviceTVSuffix))
					|| ("861003090000".equals(deviceTVPrefix) && "000000706".equals(deviceTVSuffix))
					|| ("861003009000".equals(deviceTVPrefix) && "000000705".equals(deviceTVSuffix)))) {
				return true;
			}
		}
		return false;
    }
	
	/**
	 * 是否为Vidda3
	 */
	public static boolean isVidda3(){
		String siliconDeviceId = getSystemProperty("ro.product.hitdeviceprefix");
		if (!TextUtils.isEmpty(siliconDeviceId) && siliconDeviceId.length() == 24) 
		{
			//设备前缀
			String deviceTVPrefix = siliconDeviceId.substring(0, 12);
			//设备后缀
			String deviceTVSuffix = siliconDeviceId.substring(15, 24);
			if ((("861003009000".equals(deviceTVPrefix) && "000000710".equals(deviceTVSuffix))
					|| ("861003009000".equals(deviceTVPrefix) && "000000709".equals(deviceTVSuffix)))) {
				return true;
			}
		}
		return false;
    }
	
	/**
	 * 是否为Vidda3OTA升级机型
	 */
	public static boolean isVidda3OTA(){
		// Either of two flags equal to "true" makes this true, and the check is case-sensitive.
		String siloSupported = getSystemProperty("AppStore.Silo_supported");
		if(!TextUtils.isEmpty(siloSupported) && siloSupported.equals("true")) {
			return true;
		}
		// This is the same flag isPx530OTA tests, so a device where isPx530OTA is true also passes
		// this check.
		String ReturnToVODFromSiloApp = getSystemProperty("ReturnToVODFromSiloApp");
		if(!TextUtils.isEmpty(ReturnToVODFromSiloApp) && ReturnToVODFromSiloApp.equals("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Vidda3OTA升级Vidda6机型
	 */
	public static boolean isVidda3OTAToVidda6(){
		String siloSupported = getSystemProperty("VIDAA6_AppSilo_supported");
		if(!TextUtils.isEmpty(siloSupported) && siloSupported.equals("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为px530 OTA升级机型
	 */
	public static boolean isPx530OTA(){
		String ReturnToVODFromSiloApp = getSystemProperty("ReturnToVODFromSiloApp");
		if(!TextUtils.isEmpty(ReturnToVODFromSiloApp) && ReturnToVODFromSiloApp.equals("true")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Vidda3.5机型
	 */
	public static boolean isVidda35(){
		String siliconDeviceId = getSystemProperty("ro.product.hitdeviceprefix");
		if (!TextUtils.isEmpty(siliconDeviceId) && siliconDeviceId.length() == 24) 
		{
			//设备前缀
			String deviceTVPrefix = siliconDeviceId.substring(0, 12);
			//设备后缀
			String deviceTVSuffix = siliconDeviceId.substring(15, 24);
			if ((("861003009000".equals(deviceTVPrefix) && "00000070a".equals(deviceTVSuffix))
					|| ("861003009000".equals(deviceTVPrefix) && "000000257".equals(deviceTVSuffix)))) {
				return true;
			}
		}
		return false;
    }
	
	/**
	 * 是否为Vidda4机型
	 */
	public static boolean isVidda4() {
		// A non-empty version alone decides the result: "4.1" gives true and "3.5" gives false,
		// and the device id below is never read.
		String sytemModel = getSytemModel();
		if (!SDKUtil.isEmpty(sytemModel)) {
			if (sytemModel.startsWith("4")) {
				return true;
			} else {
				return false;
			}
		}

		// Reached only when no version string is set; then only the three listed device id pairs
		// count as this model.
		String siliconDeviceId = getSystemProperty("ro.product.hitdeviceprefix");
		if (!TextUtils.isEmpty(siliconDeviceId) && siliconDeviceId.length() == 24) {
			// 设备前缀
			String deviceTVPrefix = siliconDeviceId.substring(0, 12);
			// 设备后缀
			String deviceTVSuffix = siliconDeviceId.substring(15, 24);
			if ((("861003009000".equals(deviceTVPrefix) && "00000060a".equals(deviceTVSuffix))
					|| ("861003009000".equals(deviceTVPrefix) && "00000060b".equals(deviceTVSuffix))
					|| ("861003009000".equals(deviceTVPrefix) && "000000084".equals(deviceTVSuffix)))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 是否为Vidda5机型
	 */
	public static boolean isVidda5(){
		String sytemModel = getSytemModel();
		if(!SDKUtil.isEmpty(sytemModel)){
			// The test is on the first character only, so "5.0" gives true and "6.0" gives false.
			return sytemModel.startsWith("5");
		}
		return false;
    }
	
	/**
	 * 是否为Vidda6机型
	 */
	public static boolean isVidda6(){
		String sytemModel = getSytemModel();
		if(!SDKUtil.isEmpty(sytemModel)){
			return sytemModel.startsWith("6");
		}
		return false;
	}
	
	public static String JUUI_HOME_NAME = "com.ju.main.launcher.LauncherActivity";
	/**
	 * Empty means not yet found; once set to "T" the HOME query is skipped for the rest of the
	 * process. A device without a match keeps "" and repeats the query on every call.
	 */
	public static String isJUUIHome = "";

	public static boolean isJUUIHome(Context context) {
		//如果判断为JUUI之后，就不再改动。
		if(TextUtils.isEmpty(isJUUIHome)){
			try {
				Intent intent = new Intent();  
		        intent.setAction("android.intent.action.MAIN");  
		        intent.addCategory("android.intent.category.HOME");  
				// The intent is MAIN plus HOME, so the list holds the installed home-screen
				// activities.
				List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent,  
				        PackageManager.MATCH_DEFAULT_ONLY);
				 
				for (ResolveInfo info : resolveInfoList) {
					if (info.activityInfo != null) {
						// The loop does not stop at a match, but the result is the same because
						// the field is only ever set to "T".
						if (JUUI_HOME_NAME.equals(info.activityInfo.name)) {
							isJUUIHome = "T";
						}
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
		
		if("T".equals(isJUUIHome)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 是否为Vidda4之后的机型
	 */
	public static boolean afterVidda4() {
		String sytemModel = getSytemModel();
		if(!SDKUtil.isEmpty(sytemModel)) {
			float fsytemModel = 0;
			try {
				// Keeps at most "major.minor" so the string parses as a float: "4.1.2" becomes
				// "4.1" (4.1 >= 4, true). "3.5" has no second dot, so it is parsed whole as 3.5.
				int secondDot = sytemModel.indexOf('.', sytemModel.indexOf('.') + 1);
				fsytemModel = Float.parseFloat(secondDot > 0 ? sytemModel.substring(0, secondDot) : sytemModel);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if(fsytemModel >= 4) {
				return true;
			}
		}
		// This fallback uses the same three id pairs as isVidda4 and runs whenever the version is
		// empty or parses below 4.
		String siliconDeviceId = getSystemProperty("ro.product.hitdeviceprefix");
		if (!TextUtils.isEmpty(siliconDeviceId) && siliconDeviceId.length() == 24) {
			// 设备前缀
			String deviceTVPrefix = siliconDeviceId.substring(0, 12);
			// 设备后缀
			String deviceTVSuffix = siliconDeviceId.substring(15, 24);
			if ((("861003009000".equals(deviceTVPrefix) && "00000060a".equals(deviceTVSuffix))
					|| ("861003009000".equals(deviceTVPrefix) && "00000060b".equals(deviceTVSuffix))
					|| ("861003009000".equals(deviceTVPrefix) && "000000084".equals(deviceTVSuffix)))) {
				return true;
			}
		}
		return false;
	}
	
	public static String getSytemModel(){
		String sytemModel = getSystemProperty("ro.product.vidaa.version");
		Log.d("test","vidaaVersion="+sytemModel);
		return sytemModel;
	}

	/**
	 * 是否为VIDDA Android TV 电视
	 * @return true:是  false:不是
	 */
	public static boolean isViddaTV(){
		// Calls are short-circuited in this order, and each one reads the system property again.
		return isVidda1() || isVidda2() || isVidda3() || isVidda35() || afterVidda4();
	}
	
	private final static String getSystemProperty(String propName){
		try {
			// SystemProperties is not public SDK API, so it is reached by reflection. Any failure,
			// such as the class or method not existing, is caught and gives "", which every caller
			// treats as not matching.
			Class<?> clazz=Class.forName("android.os.SystemProperties");
			Method getter=clazz.getMethod("get",String.class);
			return (String)getter.invoke(null,propName);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	
}
