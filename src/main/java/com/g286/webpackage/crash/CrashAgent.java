package com.g286.webpackage.crash;

import android.content.Context;

import com.g286.webpackage.R;
import com.tencent.bugly.crashreport.CrashReport;

public class CrashAgent {
	public static void BuglyInit(Context context) {
		CrashReport.initCrashReport(context, context.getString(R.string.bugly_app_id), false);
	}
}
