/*
 * A ViewGroup that stacks an inflated pull-to-refresh layout holding a MyWebView beneath a
 * WaitingView overlay, sizing both children to fill its own bounds. Its WebViewClient and
 * WebChromeClient turn page and full-screen events into OnFlipListener calls. goBack and goForward
 * set _goBackOrForward before navigating. onPageStarted reads it to play a slide-out animation,
 * and onPageFinished reads it to choose the listener callback, then resets it to 0. _finished
 * records whether the current load completed, so a slide that ends first hides the web view until
 * the page finishes.
 */
package com.g286.webpackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.jingchen.pulltorefresh.MyListener;
import com.jingchen.pulltorefresh.PullToRefreshLayout;

public class FlipperWebView extends ViewGroup implements Animation.AnimationListener {
	public interface OnFlipListener {
		void onPageStarted(FlipperWebView flipper);
		void onReceivedTitle(FlipperWebView flipper, String title);
		void onShowCustomView(FlipperWebView flipper, View view, WebChromeClient.CustomViewCallback callback);
		void onHideCustomView(FlipperWebView flipper);
		void onGoBack(FlipperWebView flipper);
		void onGoForward(FlipperWebView flipper);
	}
	
    private View _waiting_view;
	private MyWebView _webView;
	/**
	 * 0 means an ordinary load, 1 a back navigation and 2 a forward navigation. Only goBack and
	 * goForward set a non-zero value, and onPageFinished clears it.
	 */
	private int _goBackOrForward = 0;
	private boolean _finished = false;
	private OnFlipListener _listener;
	private Context _context;

	public FlipperWebView(Context context) {
		super(context);
		_context = context;
		init();
	}

	public FlipperWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_context = context;
        init();
	}

	public FlipperWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
        init();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {	
		for (int i = 0; i < this.getChildCount(); i++) {
			View v = this.getChildAt(i);
			// Every child gets this view's full width and height at offset 0,0, so the waiting
			// view, added last, lies on top of the web content.
			v.layout(0, 0, r-l, b-t);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			
		// measure children
		for (int i = 0; i < this.getChildCount(); i++) {
			View v = this.getChildAt(i);
			// Children receive this view's own measure specs unchanged, matching the full-size
			// placement in onLayout.
			v.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	public void loadUrl(String url) {
		_webView.loadUrl(url);
	}

	private void init() {
		// In the layout editor nothing is inflated and _webView stays null, so loadUrl and the
		// navigation methods cannot be used there.
		if (isInEditMode()) {
			return;
		}

		setClickable(true);
		RelativeLayout.LayoutParams p;
		// Inflating with a null root drops the XML layout params, which is why they are set
		// explicitly next.
		View view = LayoutInflater.from(_context).inflate(R.layout.pullwebview, null);
        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(p);
        
        PullToRefreshLayout pullToRefreshLayout = view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(new MyListener());
        
		_webView = view.findViewById(R.id.webview);
		// The back reference lets MyWebView's back-key handling call goBack here, so the slide
		// animation and listener callbacks run.
		_webView.setFlipperWebView(this);
		addView(view);
		
		_waiting_view = new WaitingView(_context);
		addView(_waiting_view);

		_webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this same view, and returning true keeps other apps from
				// handling it. Each such navigation also closes any full-screen custom view
				// through the listener.
				view.loadUrl(url);

				if (_listener != null) {
					_listener.onHideCustomView(FlipperWebView.this);
				}
				return true;
			}
			
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				_finished = true;
				// Undoes the GONE that onAnimationEnd applies when a slide finished before the
				// page did.
				_webView.setVisibility(VISIBLE);
				
				if (_listener != null) {
					if (_goBackOrForward == 0) {
						_listener.onPageStarted(FlipperWebView.this);
					} else if (_goBackOrForward == 1) {
						_listener.onGoBack(FlipperWebView.this);
					} else if (_goBackOrForward == 2) {
						_listener.onGoForward(FlipperWebView.this);
					}
				}
				// After the reset, only the load that directly follows goBack or goForward counts
				// as a navigation. Later loads are reported through onPageStarted.
				_goBackOrForward = 0;
				
				// hide the waiting view shortly after the page has finished
			    Handler handler = new Handler();  
			    // The Handler binds to the current thread's looper, the UI thread on which
			    // WebViewClient callbacks run, so the overlay is hidden on that thread.
			    handler.postDelayed(new Runnable() {  
			        @Override  
			        public void run() {  
			        	_waiting_view.setVisibility(View.GONE);
			        }  
			    }, 500);  	
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				_finished = false;
				_waiting_view.setVisibility(View.VISIBLE);

				// An ordinary load only shows the overlay. Values 1 and 2 slide the web view out
				// to the right or left while the new page loads.
				if (_goBackOrForward == 0) {
					
				} else if (_goBackOrForward == 1) {
					slideBack();
				} else if (_goBackOrForward == 2) {
					slideNext();			
				}
			}
		});

		_webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			
			public void onHideCustomView() {
				if (_listener != null) {
					_listener.onHideCustomView(FlipperWebView.this);
				}
				super.onHideCustomView();
			}

			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				if (_listener != null) {
					_listener.onShowCustomView(FlipperWebView.this, view, callback);
				}
				super.onShowCustomView(view, callback);
			}

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
		        
				if (_listener != null) {
					_listener.onReceivedTitle(FlipperWebView.this, title);
				}
			}
		});
	}

	public void slideBack() {
		Animation outAnimation = AnimationUtils.loadAnimation(_context, R.anim.push_right_out);
		outAnimation.setAnimationListener(this);
		_webView.startAnimation(outAnimation);
	}

	public void slideNext() {
		Animation outAnimation = AnimationUtils.loadAnimation(_context, R.anim.push_left_out);
		outAnimation.setAnimationListener(this);
		_webView.startAnimation(outAnimation);
	}
	
	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// If the page is still loading when the slide ends, the web view stays hidden until
		// onPageFinished makes it visible again.
		if (!_finished) {
			_webView.setVisibility(GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
	
	public boolean canGoBack() {
		return _webView.canGoBack();
	}
	
	public void goBack() {
		// Set before navigating so that the onPageStarted and onPageFinished that follow treat the
		// load as a back navigation.
		_goBackOrForward = 1;
		_webView.goBack();
	}
	
	public boolean canGoForward() {
		return _webView.canGoForward();
	}
	
	public void goForward() {
		_goBackOrForward = 2;
		_webView.goForward();
		
		// The listener hears onGoForward here at once, and again from onPageFinished once the
		// forward page has loaded.
		if (_listener != null) {
			_listener.onGoForward(this);
		}
	}
	
	public void setListener(OnFlipListener listener) {
		_listener = listener;
	}
}
