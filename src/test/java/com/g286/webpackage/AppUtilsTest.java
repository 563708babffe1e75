package com.g286.webpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

// job 10: the app's settings, as HomeActivity's start hands AppUtils its context
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
	private final Context _context = Robolectric.buildActivity(HomeActivity.class).setup().get().getApplicationContext();

	@Test
	public void preferencesAreWrittenAndReadBack() {
		assertTrue(AppUtils.WriteSharedPreferences("test", "name", "值"));
		assertTrue(AppUtils.WriteSharedPreferences("test", "count", 7));
		assertEquals("值", AppUtils.ReadSharedPreferences("test", "name", ""));
		assertEquals(7, AppUtils.ReadSharedPreferences("test", "count", 0));
		assertEquals("none", AppUtils.ReadSharedPreferences("test", "other", "none"));
	}

	@Test
	public void defaultsThenInitConfig() {
		assertEquals("http://www.homesite.example", AppUtils.getHomeURL());
		assertEquals(0, AppUtils.getBackgroundColor());
		assertEquals(_context.getString(R.string.title_name), AppUtils.getAppName());
		assertEquals(_context.getString(R.string.home_name), AppUtils.getHomeTitle());
		assertEquals(2, AppUtils.getDelaySecond());

		AppUtils.initConfig();
		assertEquals("http://a.appsite.example/index.php?g=Wap&m=Video&a=show&app_id=98&id=2155\\", AppUtils.getHomeURL());
		assertEquals(Color.GREEN, AppUtils.getBackgroundColor());
		assertEquals(_context.getString(R.string.home_name), AppUtils.getHomeTitle());
	}

	@Test
	public void versionSdkAppIdAndWifi() {
		assertEquals("1.0", AppUtils.getVersion());
		assertEquals(35, AppUtils.getPhoneAndroidSDK());
		assertEquals("kage", AppUtils.getAppID());

		ConnectivityManager connectivity = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(AppUtils.isWifi());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(AppUtils.isWifi());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(AppUtils.isWifi());
	}
}
