package com.talveto.component.plugin.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import ads.AdServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsShowTest
{
	private static final File APK = new File("/sdcard/download/com.example.game.apk");
	private final List<String> heard = new ArrayList<String>();
	private final Application app = RuntimeEnvironment.getApplication();
	private final AdsShow ads = AdsShow.getInstance();
	private final AdsShowListener listener = new AdsShowListener()
	{
		public void onShowed() { heard.add("showed"); }
		public void onClicked() { heard.add("clicked"); }
		public void onFailed(String msg) { heard.add("failed: " + msg); }
		public void onClosed() { heard.add("closed"); }
		public void onHandled(String msg) { heard.add("handled: " + msg); }
		public void onDownloaded() { heard.add("downloaded"); }
	};

	@Before
	public void startServer() throws Exception
	{
		AdServer.start();
		APK.getParentFile().mkdirs();
		APK.delete();
	}

	@After
	public void stopServer()
	{
		AdServer.stop();
		ads.onDestroy();
		APK.delete();
	}

	private void install(String pkg)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Loads the served ads, with the package of the ad to leave out installed. */
	private void load(String installed) throws Exception
	{
		install(installed);
		ads.init(app, "leho1", "cm");
		for (int i = 0; i < 100 && ads.getAdsList().size() < 2; i++)
			Thread.sleep(50);
		Thread.sleep(200);
	}

	private AdsShowActivity show()
	{
		ads.showAD(listener);
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(AdsShowActivity.class, intent).setup().get();
	}

	private Intent tap(AdsShowActivity activity)
	{
		activity.findViewById(R.id.imageView2).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void loadsServedAdsAndShowsOneWithItsRewardTip() throws Exception
	{
		load("com.example.page");
		assertTrue(ads.getIsShow());
		AdsShowInfo game = ads.getAdsList().get(0);
		assertEquals("apk", game.type);
		assertEquals(3, game.probability);
		assertEquals(64, game.bitmap.getWidth());
		assertEquals(1, ads.getAdsList().get(1).probability);

		AdsShowActivity activity = show();
		assertEquals(game.bitmap, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView2)).getDrawable()).getBitmap());
		assertEquals("Install the game: 50 coins", ((TextView) activity.findViewById(R.id.textTip)).getText().toString());
		assertEquals("[showed]", heard.toString());
	}

	@Test
	public void showFailsBeforeAdsLoadAndAfterCountLimit() throws Exception
	{
		new AdsShow().showAD(listener);
		assertEquals("[failed: no ads to show]", heard.toString());
		assertNull(shadowOf(app).getNextStartedActivity());

		load("com.example.page");
		show();
		show();
		AdsShowActivity third = show();
		assertTrue(third.isFinishing());
		assertEquals("failed: init image error", heard.get(heard.size() - 1));
	}

	@Test
	public void tapOnLinkAdOpensBrowser() throws Exception
	{
		load("com.example.game");
		Intent intent = tap(show());
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://ads.example/page.html", intent.getDataString());
		assertTrue(heard.contains("clicked"));
	}

	@Test
	public void tapOnInstalledAdOpensItsPackage() throws Exception
	{
		load("com.example.page");
		install("com.example.game");
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

		assertEquals(main, tap(show()).getComponent());
		assertTrue(heard.contains("handled: open"));
	}

	@Test
	public void tapOnApkAdInstallsDownloadedFileOrDownloadsIt() throws Exception
	{
		load("com.example.page");
		Files.write(APK.toPath(), "kept".getBytes());
		Intent intent = tap(show());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue(heard.contains("handled: install"));

		APK.delete();
		intent = tap(show());
		assertEquals("开始为您下载", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 100 && intent == null; i++, intent = shadowOf(app).getNextStartedActivity())
			Thread.sleep(50);
		assertEquals(Uri.fromFile(APK), intent.getData());
		assertEquals("placeholder apk\n", new String(Files.readAllBytes(APK.toPath())));
		assertTrue(heard.contains("downloaded"));
	}

	@Test
	public void closeButtonAndBackKeyCloseTheAd() throws Exception
	{
		load("com.example.page");
		AdsShowActivity activity = show();
		activity.findViewById(R.id.imageButton1).performClick();
		assertTrue(activity.isFinishing());
		activity = show();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals("[showed, closed, showed, closed]", heard.toString());
	}

	@Test
	public void checkIsInstalledReportsRewardsOfInstalledAds() throws Exception
	{
		load("com.example.other");
		List<String> checked = new ArrayList<String>();
		AdsShowCheckListener check = (isInstalled, rewards) -> checked.add(isInstalled + " " + rewards);
		ads.checkIsInstalled(check);
		install("com.example.game");
		ads.checkIsInstalled(check);
		assertEquals("[false {}, true {\"com.example.game\":50}]", checked.toString());
	}
}
