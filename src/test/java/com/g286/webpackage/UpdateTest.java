package com.g286.webpackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

// jobs 8 and 9: the update check at start and the download, against the update-server stand-in
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder();
	private HttpServer _server;
	private String _appId;

	@Before
	public void startServer() throws Exception {
		_server = UpdateServer.start(_folder.getRoot(), 0);
		System.setProperty("http.proxyPort", String.valueOf(_server.getAddress().getPort()));
		AppUtils.init(RuntimeEnvironment.getApplication());
		_appId = AppUtils.getAppID();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] { new Signature("0a0b") };
	}

	@After
	public void stopServer() {
		_server.stop(0);
		System.setProperty("http.proxyPort", "1");
	}

	private void serve(String name, String body) throws Exception {
		File file = new File(_folder.getRoot(), "downloads/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
	}

	private String localApk(int version) {
		return FileUtils.getSDPath() + File.separator + "Update_" + _appId + version + ".apk";
	}

	// the app's own threads (the update check, the download) run to their end, then their messages
	private static void finishAppThreads() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith("com.g286.webpackage.")) {
				thread.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private HomeActivity start() throws InterruptedException {
		ShadowAlertDialog.reset();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		finishAppThreads();
		return activity;
	}

	// version 2 offered, the APK served and signed with the given signature; 确认 pressed
	private Intent download(String apk, String signature) throws Exception {
		serve("app_" + _appId + ".json", "{\"app_vercode\": 2}");
		serve("app_" + _appId + ".apk", apk);
		PackageInfo info = new PackageInfo();
		info.signatures = new Signature[] { new Signature(signature) };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(localApk(2), info);
		return confirm(start());
	}

	private Intent confirm(HomeActivity activity) throws InterruptedException {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		finishAppThreads();
		return shadowOf(activity).getNextStartedActivity();
	}

	private int loaded() {
		return AppUtils.ReadSharedPreferences("update" + _appId, "isLoaded", 0);
	}

	@Test
	public void newerVersionOffersUpdate() throws Exception {
		serve("app_" + _appId + ".json", "{\"app_vercode\": 2}");
		start();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版更新提醒", shadowOf(dialog).getTitle().toString());
		assertEquals("确认", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(2, AppUtils.ReadSharedPreferences("update" + _appId, "NewVer", 0));
	}

	@Test
	public void versionNotNewerDeletesStaleApk() throws Exception {
		serve("app_" + _appId + ".json", "{\"app_vercode\": 1}");
		Files.write(new File(localApk(1)).toPath(), new byte[] { 1 });
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(new File(localApk(1)).exists());
	}

	@Test
	public void noServerOrBadAnswerShowsNothing() throws Exception {
		serve("app_" + _appId + ".json", "<html>not found</html>");
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		_server.stop(0);
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void confirmDownloadsCheckedApkAndOpensInstaller() throws Exception {
		Intent installer = download("new version", "0a0b");
		assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(localApk(2), installer.getData().getPath());
		assertArrayEquals("new version".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(localApk(2)).toPath()));
		assertEquals(2, loaded());

		// already downloaded and marked: opened again without a download
		new File(_folder.getRoot(), "downloads/app_" + _appId + ".apk").delete();
		HomeActivity activity = start();
		ShadowToast.reset();
		assertEquals(Intent.ACTION_VIEW, confirm(activity).getAction());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void foreignSignatureOpensNothing() throws Exception {
		assertNull(download("someone else's", "0c0d"));
		assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(localApk(2)).exists());
		assertEquals(0, loaded());
	}
}
