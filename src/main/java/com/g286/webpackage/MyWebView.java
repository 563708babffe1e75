/*
 * A PullableWebView subclass that sets its web settings on creation and turns the back key into
 * history navigation or a two-press exit. It also records touch positions for logging and can
 * suppress drawing. Back-key handling goes through the FlipperWebView passed to the constructor or
 * to setFlipperWebView, so that reference must be set before a back key reaches this view.
 * FlipperWebView sets it right after inflating the layout.
 */
package com.g286.webpackage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.jingchen.pulltorefresh.pullableview.PullableWebView;

public class MyWebView extends PullableWebView {
	private Context _context;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		init();
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
		init();
	}

	private FlipperWebView _flipperView;

	public MyWebView(Context context, FlipperWebView flipperView) {
		super(context);
		_context = context;
		_flipperView = flipperView;
		init();
	}

	public void setFlipperWebView(FlipperWebView flipperView) {
		_flipperView = flipperView;
	}

	/**
	 * Distance in pixels a touch must travel along either axis before it counts as a move.
	 */
	private static final int _touchSlop = 10;

	private boolean hasMoved = false;
	private float lastTouchX;
	private float lastTouchY;
	float downXValue;
	long downTime;

	/**
	 * When true, onDraw skips all web content drawing. Only setBlockDraw changes it.
	 */
	private boolean blockDraw = false;

	public void setBlockDraw(boolean b) {
		blockDraw = b;
	}

	public boolean getBlockDraw() {
		return blockDraw;
	}

	private void init() {
		// Settings are not applied in the layout editor.
		if (isInEditMode()) {
			return;
		}

		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
		setHorizontalScrollBarEnabled(false);

		WebSettings s = getSettings();

		// A wide viewport combined with overview mode lays each page out at its own viewport width
		// and zooms out to fit the screen.
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		s.setJavaScriptEnabled(true);
		s.setRenderPriority(WebSettings.RenderPriority.HIGH);
		s.setBlockNetworkImage(false);
		s.setPluginState(WebSettings.PluginState.ON);
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		s.setAllowFileAccess(true);
		s.setLoadWithOverviewMode(true);
	}

	private long lastKeyBackTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here; only other keys take the superclass result.
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes through the flipper rather than this WebView, so the slide animation and
			// back callbacks run.
			if (_flipperView.canGoBack()) {
				_flipperView.goBack();
			} else {
				// 两秒内再次按回退则退出程序
				if ((System.currentTimeMillis() - lastKeyBackTime) > 2000) {
					Toast toast = Toast.makeText(AppUtils.getAppContext(), "再次按回退将退出", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.show();
					// The timestamp is updated only when the toast shows. Presses at 0 ms and 1500
					// ms exit, while presses at 0 ms and 2500 ms show the toast twice.
					lastKeyBackTime = System.currentTimeMillis();
				} else {
					// System.exit ends the whole process, not just the activity.
					System.exit(0);
				}
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean webViewRet = super.onTouchEvent(ev); // 先交给WebView父类处理，即保持原来的滑动响应

		// Tracking runs only for clickable views. The return value also claims the event whenever
		// the view is clickable, even if the WebView did not use it.
		if (isClickable()) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = ev.getX();
				lastTouchY = ev.getY();

				// Save where the user pressed their finger
				downXValue = ev.getX();
				downTime = ev.getEventTime();

				hasMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Once the slop is exceeded, hasMoved stays true until the next ACTION_DOWN,
				// because moved ORs in the previous value.
				hasMoved = moved(ev);
				break;
			case MotionEvent.ACTION_UP:
				// Get the current location of the users finger
				float currentX = ev.getX();
				long currentTime = ev.getEventTime();

				// See how much they've changed by
				float difference = Math.abs(downXValue - currentX);
				long time = currentTime - downTime;

				// Distance and time are only logged; no swipe action is taken from them.
				Log.i("Touch Event:", "Distance: " + difference + "px Time: "
						+ time + "ms");
				break;
			}
		}

		return webViewRet || isClickable();
	}

	private boolean moved(MotionEvent evt) {
		return hasMoved
				|| Math.abs(evt.getX() - lastTouchX) > _touchSlop
				|| Math.abs(evt.getY() - lastTouchY) > _touchSlop;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!blockDraw) {
			super.onDraw(canvas);
		}
	}
}
