/*
 * Keeps one application Context in a static field and uses it for version lookup, string
 * resources, network type, and reading and writing values in named SharedPreferences files. The
 * typed getters for home URL, background color, names and delay all read keys from the "setting"
 * preferences file. Each falls back to a fixed default when its key is absent, and initConfig
 * writes some of those keys. init must run before anything else. Several methods return their
 * default (empty string, false or the passed value) while the context is null, but isWifi,
 * getAppName, getHomeTitle and getAppID dereference it directly.
 */
package com.g286.webpackage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class AppUtils {
	private static String APP_SETTING_XML = "setting";
	private static String HOME_URL = "home_url";
	private static String BACKGROUND_COLOR = "background_color";
	private static String APP_NAME = "app_name";
	private static String HOME_NAME = "home_name";
	private static String DELAY_SECOND = "delay_second";
	/**
	 * Every method below reads this. HomeActivity passes the application context, so the reference
	 * outlives any single activity.
	 */
	private static Context context = null;
    
	public static void init(Context appContext) {
		context = appContext;
	}
	
	public static Context getAppContext() {
		return context;
	}

	public static String getVersion() {
		String version = "";

		if (context == null) {
			return version;
		}

		try {
			PackageManager manager = context.getPackageManager();
			// Flag 0 asks for no extra package details. Any failed lookup leaves the empty string.
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	public static boolean WriteSharedPreferences(String strName, String strKey, String strValue) {
		boolean ret = false;

		if (context != null) {
			SharedPreferences mySharedPreferences = context.getSharedPreferences(strName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString(strKey, strValue);
			// commit writes synchronously and reports success, which is what this method returns.
			// Each call opens its own editor, so writing several keys costs one disk write per
			// key.
			ret = editor.commit();
		}

		return ret;
	}

	public static boolean WriteSharedPreferences(String strName, String strKey, int value) {
		boolean ret = false;

		if (context != null) {
			SharedPreferences mySharedPreferences = context.getSharedPreferences(strName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putInt(strKey, value);
			ret = editor.commit();
		}

		return ret;
	}

	public static String ReadSharedPreferences(String strName, String strKey, String strDefault) {
		if (context != null) {
			SharedPreferences mySharedPreferences = context.getSharedPreferences(strName, Context.MODE_PRIVATE);
			// strDefault comes back both when the key is absent and when there is no context. A
			// key stored with a different type makes getString throw ClassCastException.
			strDefault = mySharedPreferences.getString(strKey, strDefault);
		}

		return strDefault;
	}

	public static int ReadSharedPreferences(String strName, String strKey, int nDefault) {
		if (context != null) {
			SharedPreferences mySharedPreferences = context.getSharedPreferences(strName, Context.MODE_PRIVATE);
			nDefault = mySharedPreferences.getInt(strKey, nDefault);
		}

		return nDefault;
	}

	public static String getString(int resId) {
		return context == null ? "" : context.getString(resId);
	}
	
	public static boolean isWifi() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
        }
        return false;
    }
	
	public static String getHomeURL() {
		return ReadSharedPreferences(APP_SETTING_XML, HOME_URL, "http://www.homesite.example");
	}
	
	public static int getBackgroundColor() {
		// 0 is fully transparent as an ARGB int, so a missing key gives no visible color.
		return ReadSharedPreferences(APP_SETTING_XML, BACKGROUND_COLOR, 0);
	}
	
	public static String getAppName() {
		return ReadSharedPreferences(APP_SETTING_XML, APP_NAME, context.getString(R.string.title_name));
	}
	
	public static String getHomeTitle() {
		return ReadSharedPreferences(APP_SETTING_XML, HOME_NAME, context.getString(R.string.home_name));
	}
	
	public static int getDelaySecond() {
		// Gives 2 when the key was never written; initConfig does not set this key.
		return ReadSharedPreferences(APP_SETTING_XML, DELAY_SECOND, 2);
	}
	
	public static int getPhoneAndroidSDK() {
        int version = 0;
        try {
            // Build.VERSION.SDK holds the API level as a string. A value that fails to parse
            // leaves 0, which fails every later >= version check in HomeActivity.
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return version;
	}
	
	public static String getAppID() {
		// Drops the first 15 characters of the package name. A name of exactly 15 characters gives
		// an empty string, and a shorter one throws StringIndexOutOfBoundsException. HomeActivity
		// builds preference file names and APK paths from this value.
		return context.getPackageName().substring(15);
	}
	
	public static void initConfig() {
		if (context == null) {
			return;
		}
		
		// All three keys share one editor and one commit, so they are saved together, overwriting
		// any values already stored under them.
		SharedPreferences mySharedPreferences = context.getSharedPreferences(APP_SETTING_XML, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString(HOME_URL, "http://a.appsite.example/index.php?g=Wap&m=Video&a=show&app_id=98&id=2155\\");
		editor.putInt(BACKGROUND_COLOR, Color.GREEN);
		editor.putString(HOME_NAME, context.getString(R.string.home_name));
		editor.commit();
	}
}
