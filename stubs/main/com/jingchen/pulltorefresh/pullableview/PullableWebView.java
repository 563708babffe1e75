// Stands in for the pull-to-refresh library's PullableWebView: a WebView that tells
// PullToRefreshLayout whether it can be pulled down.
package com.jingchen.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullableWebView extends WebView {
	public PullableWebView(Context context) {
		super(context);
	}

	public PullableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// scrolled to the top
	public boolean canPullDown() {
		return getScrollY() == 0;
	}
}
