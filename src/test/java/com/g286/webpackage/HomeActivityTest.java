package com.g286.webpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

// HomeActivity started as the launcher starts it; the web engine's callbacks called as it would
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private HomeActivity _activity;
	private FlipperWebView _flipper;
	private MyWebView _webView;
	private ShadowWebView _shadow;
	private WebViewClient _client;
	private View _goBack;

	@Before
	public void start() {
		_activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		_flipper = _activity.findViewById(R.id.viewflipper);
		_webView = _activity.findViewById(R.id.webview);
		_shadow = shadowOf(_webView);
		_client = _shadow.getWebViewClient();
		_goBack = _activity.findViewById(R.id.go_back);
	}

	private void load(String url) {
		_shadow.pushEntryToHistory(url);
		_client.onPageStarted(_webView, url, null);
		_client.onPageFinished(_webView, url);
	}

	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	// where the web view's slide leaves it: < 0 to the left, > 0 to the right
	private float slideEnd(Animation slide) {
		Transformation t = new Transformation();
		slide.getTransformation(SystemClock.uptimeMillis() + 10000, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	@Test
	public void startsWithTitleBarHomeUrlAndWaitingView() {
		TextView title = _activity.findViewById(R.id.title_name);
		assertEquals(_activity.getString(R.string.title_name), title.getText().toString());
		assertEquals(Color.parseColor(_activity.getString(R.string.title_color)),
				((ColorDrawable) _activity.findViewById(R.id.title_bar).getBackground()).getColor());
		assertEquals(_activity.getString(R.string.url), _shadow.getLastLoadedUrl());
		assertSame(_activity.getApplicationContext(), AppUtils.getAppContext());
		assertTrue(ShadowLog.getLogsForTag("CrashReport").get(0).msg.contains(_activity.getString(R.string.bugly_app_id)));

		View waiting = _flipper.getChildAt(1);
		_client.onPageStarted(_webView, "http://www.homesite.example", null);
		assertEquals(View.VISIBLE, waiting.getVisibility());
		_client.onPageFinished(_webView, "http://www.homesite.example");
		idle(400);
		assertEquals(View.VISIBLE, waiting.getVisibility());
		idle(100);
		assertEquals(View.GONE, waiting.getVisibility());
	}

	@Test
	public void titleBarShowsPageTitle() {
		_shadow.getWebChromeClient().onReceivedTitle(_webView, "页面标题");
		assertEquals("页面标题", ((TextView) _activity.findViewById(R.id.title_name)).getText().toString());
	}

	@Test
	public void linkLoadsInSameViewAndShowsBackButton() {
		load("http://www.homesite.example");
		assertEquals(View.GONE, _goBack.getVisibility());
		assertTrue(_client.shouldOverrideUrlLoading(_webView, "http://www.homesite.example/a"));
		assertEquals("http://www.homesite.example/a", _shadow.getLastLoadedUrl());
		load("http://www.homesite.example/a");
		assertEquals(View.VISIBLE, _goBack.getVisibility());
	}

	@Test
	public void backButtonSlidesRightAndForwardSlidesLeft() {
		load("http://www.homesite.example");
		load("http://www.homesite.example/a");
		load("http://www.homesite.example/b");

		_goBack.performClick();
		assertEquals(1, _shadow.getGoBackInvocations());
		_client.onPageStarted(_webView, "http://www.homesite.example/a", null);
		Animation slide = _webView.getAnimation();
		idle(400);
		assertTrue(slideEnd(slide) > 0);
		assertEquals(View.GONE, _webView.getVisibility());
		_client.onPageFinished(_webView, "http://www.homesite.example/a");
		assertEquals(View.VISIBLE, _webView.getVisibility());
		assertEquals(View.VISIBLE, _goBack.getVisibility());

		_goBack.performClick();
		_client.onPageStarted(_webView, "http://www.homesite.example", null);
		_client.onPageFinished(_webView, "http://www.homesite.example");
		idle(400);
		assertEquals(View.VISIBLE, _webView.getVisibility());
		assertEquals(View.GONE, _goBack.getVisibility());

		_flipper.goForward();
		assertEquals(1, _shadow.getGoForwardInvocations());
		assertEquals(View.VISIBLE, _goBack.getVisibility());
		_client.onPageStarted(_webView, "http://www.homesite.example/a", null);
		slide = _webView.getAnimation();
		idle(400);
		assertTrue(slideEnd(slide) < 0);
	}

	@Test
	public void backKeyGoesBackThenWarnsThenEndsTheApp() {
		load("http://www.homesite.example");
		load("http://www.homesite.example/a");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(_webView.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, _shadow.getGoBackInvocations());

		_webView.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再次按回退将退出", ShadowToast.getTextOfLatestToast());

		SecurityManager manager = new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(manager);
		try {
			_webView.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			throw new AssertionError("the app did not end");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void customViewFillsScreenUntilHiddenOrLinkFollowed() {
		WebChromeClient chrome = _shadow.getWebChromeClient();
		FrameLayout full = _activity.findViewById(R.id.fullscreen_custom_content);
		_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		final int[] hidden = {0};
		WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;

		View video = new View(_activity);
		chrome.onShowCustomView(video, callback);
		assertEquals(View.VISIBLE, full.getVisibility());
		assertSame(video, full.getChildAt(0));
		assertEquals(View.INVISIBLE, _flipper.getVisibility());
		_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		chrome.onHideCustomView();
		assertEquals(View.GONE, full.getVisibility());
		assertEquals(0, full.getChildCount());
		assertEquals(View.VISIBLE, _flipper.getVisibility());
		assertEquals(1, hidden[0]);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, _activity.getRequestedOrientation());

		chrome.onShowCustomView(new View(_activity), callback);
		chrome.onShowCustomView(new View(_activity), callback);
		assertEquals(2, hidden[0]);
		_client.shouldOverrideUrlLoading(_webView, "http://www.homesite.example/a");
		assertEquals(View.GONE, full.getVisibility());
		assertEquals(View.VISIBLE, _flipper.getVisibility());
		assertEquals(3, hidden[0]);
	}

	private float drag(int fromY, int toY) {
		ViewGroup layout = _activity.findViewById(R.id.refresh_view);
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
		float pulled = _webView.getTranslationY();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, toY, 0));
		idle(1000);
		assertEquals(0, _webView.getTranslationY(), 0.5f);
		return pulled;
	}

	@Test
	public void pullDownAtTopReloads() {
		assertEquals(30, drag(100, 130), 0.5f);
		assertEquals(0, _shadow.getReloadInvocations());
		assertEquals(200, drag(100, 300), 0.5f);
		assertEquals(1, _shadow.getReloadInvocations());
		assertEquals(0, drag(300, 100), 0.5f);
		_webView.scrollTo(0, 500);
		assertEquals(0, drag(100, 300), 0.5f);
		assertEquals(1, _shadow.getReloadInvocations());
	}
}
