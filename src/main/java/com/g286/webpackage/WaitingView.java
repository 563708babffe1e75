package com.g286.webpackage;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

// laid over the page while it loads: a centred loading indicator
public class WaitingView extends FrameLayout {
	public WaitingView(Context context) {
		super(context);
		addView(new ProgressBar(context), new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
