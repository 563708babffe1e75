// Stands in for the pull-to-refresh library's MyListener: reloads the web view that the layout holds.
package com.jingchen.pulltorefresh;

import android.webkit.WebView;

public class MyListener implements PullToRefreshLayout.OnRefreshListener {
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		((WebView) pullToRefreshLayout.getChildAt(0)).reload();
	}
}
