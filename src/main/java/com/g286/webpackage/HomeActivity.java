/*
 * Main screen. It sets up AppUtils and crash reporting, loads the start URL into a FlipperWebView,
 * and reacts to that view's callbacks. The callbacks update the title, show or hide the back
 * button, and move the page's full-screen custom view into a separate FrameLayout in landscape. At
 * startup an Update is started with a UI-thread Handler; a message with what 1 carries an Update
 * whose version code is stored and, when newer than the app_ver resource, offered in a dialog.
 * Accepting downloads the APK on a worker thread, records the finished version code per app, and
 * opens the installer only for a file whose signatures match the installed app.
 */
package com.g286.webpackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.g286.webpackage.crash.CrashAgent;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class HomeActivity extends Activity {
    private FlipperWebView _flipper;
	private TextView _title;    
    private View _go_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any AppUtils call, including those made by the update code and by
		// MyWebView's back-key toast.
		AppUtils.init(getApplicationContext());
		setContentView(R.layout.home_activity);
        CrashAgent.BuglyInit(getApplicationContext()); 
        
        // getPhoneAndroidSDK returns 0 when the SDK string cannot be parsed, and in that case
        // hardware acceleration is skipped.
        if (AppUtils.getPhoneAndroidSDK() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }		
        
        _go_back = findViewById(R.id.go_back);
        _title = findViewById(R.id.title_name);
		// Assigned before the listener is set, because onShowCustomView and onHideCustomView move
		// views in and out of this container.
		_fullScreenView = findViewById(R.id.fullscreen_custom_content);
		_flipper = findViewById(R.id.viewflipper);
		// The start page comes from the url string resource, not from AppUtils.getHomeURL.
		_flipper.loadUrl(getString(R.string.url));
		_flipper.setListener(new FlipperWebView.OnFlipListener() { 
			private WebChromeClient.CustomViewCallback _customViewCallback;
			// Saved in onShowCustomView and put back in onHideCustomView.
			private int _originalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;  
			   
			@Override
			public void onPageStarted(FlipperWebView flipperWebView) {
				// The back button is only ever made visible here; onGoBack hides it once the
				// history runs out.
				if (flipperWebView.canGoBack()) {
	            	_go_back.setVisibility(View.VISIBLE);
		        }
			}

			@Override
			public void onReceivedTitle(FlipperWebView flipperWebView, String title) {
				_title.setText(title);
			}

			@Override
			public void onShowCustomView(FlipperWebView flipperWebView, View view, WebChromeClient.CustomViewCallback callback) {
				// Only one custom view is held at a time: a second request is refused at once
				// through its callback. Below ICE_CREAM_SANDWICH nothing happens.
				if (_customView != null) {
					callback.onCustomViewHidden();
				} else if (AppUtils.getPhoneAndroidSDK() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){		
					_customView = view;
					_customViewCallback = callback;
                    _originalOrientation = getRequestedOrientation();
					// INVISIBLE rather than GONE keeps the web view's layout while the full-screen
					// container covers it.
					_flipper.setVisibility(View.INVISIBLE);  
					_fullScreenView.setVisibility(View.VISIBLE);
					_fullScreenView.bringToFront();
					_fullScreenView.addView(view);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}

			@Override
			public void onHideCustomView(FlipperWebView flipperWebView) {
				// The flipper is shown again even when no custom view is held, because
				// FlipperWebView also calls this on every link navigation.
				_flipper.setVisibility(View.VISIBLE);
				
				if (_customView != null) {
					_customView.setVisibility(View.GONE);
					_fullScreenView.removeView(_customView);
					_customView = null;
					_fullScreenView.setVisibility(View.GONE);
					try {
						// An exception from the callback is swallowed so that the orientation is
						// still restored afterwards.
						_customViewCallback.onCustomViewHidden();
					} catch (Exception e) {
						
					}
					setRequestedOrientation(_originalOrientation);
				}
			}

			@Override
			public void onGoBack(FlipperWebView flipperWebView) {
				if (!flipperWebView.canGoBack()) {
					_go_back.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onGoForward(FlipperWebView flipperWebView) {
				_go_back.setVisibility(View.VISIBLE);			
			}
		});
		
		TextView text = findViewById(R.id.title_name);		
		text.setText(getString(R.string.title_name));
		
		View view = findViewById(R.id.title_bar);
		view.setBackgroundColor(Color.parseColor(getString(R.string.title_color)));
		
		view = findViewById(R.id.go_back);
		view.setOnClickListener(new TopButtonOnClickListener());
        
        checkNewVersion();
	}
	
	private void updateNewVersion(final int app_vercode) {
		// The file name joins the app id and the version code, so each version code gets its own
		// file under the path from FileUtils.getSDPath.
		final String strLocalFilePath = FileUtils.getSDPath() + File.separator + "Update_" + AppUtils.getAppID() + app_vercode + ".apk";
		
		// A file already downloaded for this exact version code, recorded under isLoaded, and
		// signed like the installed app goes straight to the installer without any network access.
		if (FileUtils.isFileExist(strLocalFilePath) && (AppUtils.ReadSharedPreferences(("update" + AppUtils.getAppID()), "isLoaded", 0) == app_vercode)
				&& hasSameSignature(strLocalFilePath)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(strLocalFilePath)), 
					"application/vnd.android.package-archive");
			startActivity(intent);
			return;
		}
		
		// Created on the UI thread, so its messages run there and may start activities and show
		// toasts. what 1 carries the APK path, and what 2 only signals that a download has begun.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
	  				String strPath = (String)msg.obj;
					if (FileUtils.isFileExist(strPath) && hasSameSignature(strPath)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(strPath)), 
								"application/vnd.android.package-archive");
						startActivity(intent);
					}
				} else if (msg.what == 2) {
					Toast toast = Toast.makeText(getApplicationContext(), "正在下载中...", Toast.LENGTH_SHORT);  
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.show();
				}
			}
		};
		
		new Thread() {
			public void run() {
				int nRetType = 0;
				final String strUrl = "http://www.appsite.example/downloads/app_" + AppUtils.getAppID() + ".apk";
				// Repeats the check above on the worker thread; when it holds, the existing file
				// is reused.
				if (FileUtils.isFileExist(strLocalFilePath) && (AppUtils.ReadSharedPreferences(("update" + AppUtils.getAppID()), "isLoaded", 0) == app_vercode)
						&& hasSameSignature(strLocalFilePath)) {
					nRetType = 1;
				} else {
					try {
						if (FileUtils.isFileExist(strLocalFilePath)) {
							FileUtils.delFile(strLocalFilePath);
						}	
					} catch(Exception e) {
						// A failed delete reports what 0 with no path, which the handler ignores.
						handler.sendMessage(handler.obtainMessage(nRetType, null));
						return;
					}
					
					handler.sendMessage(handler.obtainMessage(2));
					// isLoaded is cleared to 0 before downloading, so a file left part way is not
					// taken as complete for this version code.
					AppUtils.WriteSharedPreferences(("update" + AppUtils.getAppID()), "isLoaded", 0);
		
					HttpDownloadUtils httpDownloader = new HttpDownloadUtils();
					if (httpDownloader.downloadFile2Local(strUrl, strLocalFilePath) && hasSameSignature(strLocalFilePath)) {
						// The version code is recorded only after the download succeeded and its
						// signatures matched.
						AppUtils.WriteSharedPreferences(("update" + AppUtils.getAppID()), "isLoaded", app_vercode);
						nRetType = 1;
					}
				}
				
				// nRetType stays 0 after a failed download or a signature mismatch, so no path is
				// sent and the handler does nothing.
				handler.sendMessage(handler.obtainMessage(nRetType, (nRetType != 0) ? strLocalFilePath : null));
			}
		}.start();
	}
    
    /**
     * Compares the signing certificates as sets, so their order and duplicates do not matter. An
     * unreadable archive, an empty signature list on either side, or any exception gives false.
     */
    private boolean hasSameSignature(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }
    
    private void checkNewVersion() {
        final Handler handler = new Handler(){
    		@Override
    		public void handleMessage(Message msg) {
    			if (msg.what == 1) {
    				final Update update = (Update) msg.obj;
    				// The remote version code is stored under NewVer whether or not it is newer.
    				AppUtils.WriteSharedPreferences(("update" + AppUtils.getAppID()), "NewVer", update.app_vercode);
    				
    				String strLocalFilePath = FileUtils.getSDPath() + File.separator + "Update_" + AppUtils.getAppID() + update.app_vercode + ".apk";
    				// Compares against the app_ver string resource, not the installed versionName.
    				// For example, a resource of 5 with a remote code of 6 opens the dialog, while
    				// a remote code of 5 or lower deletes any leftover APK for that code.
    				if (Integer.parseInt(getString(R.string.app_ver)) < update.app_vercode) {
    						AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this)
    							.setTitle("新版更新提醒")
    							.setMessage("有新版本可以更新,确认更新？")
    							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									updateNewVersion(update.app_vercode);
								}})
    							.setNegativeButton("取消", null)
    							.create();
    						alertDialog.show();
    				} else {
    					if (FileUtils.isFileExist(strLocalFilePath)) {
    						try {
    							FileUtils.delFile(strLocalFilePath);
    						} catch(Exception e) {
    							
    						}
    					}
    				}
    			}
    		}
        };
        // The handler acts only on messages with what 1 whose obj is an Update.
        new Update(handler).start();
    }
    
    private final class TopButtonOnClickListener implements View.OnClickListener {
		 public void onClick(View view) {
			 switch (view.getId()) {
				// The canGoBack check stops goBack from setting the back flag when there is no
				// history; otherwise the next unrelated load would be treated as a back
				// navigation.
				case R.id.go_back:
					if (_flipper.canGoBack()) {
						_flipper.goBack();
					}
                    break;
                default:
            }
			
			return;
		}
    }    
    
    /**
     * Non-null exactly while a custom view is shown inside _fullScreenView.
     */
    private View _customView = null;  
    private FrameLayout _fullScreenView = null;  
}
