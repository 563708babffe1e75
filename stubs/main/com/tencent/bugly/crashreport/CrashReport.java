// Stand-in for Bugly's crash reporting (com.tencent.bugly:crashreport), whose AAR Maven can't
// compile against and whose remote service can't be reached here: it only logs that reporting started.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		Log.i("CrashReport", "crash reporting started for " + appId);
	}
}
