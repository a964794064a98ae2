/*
 * Robolectric tests for the ad plugin, run against a local HTTP server that serves the ad list,
 * images and apk. Each test loads ads with one package already installed. It then starts the ad
 * activity through showAD, taps the image, and checks the intent the tap starts and the listener
 * calls recorded in heard. Before each test the server starts and any leftover apk is removed.
 * After each test the server stops and the shared singleton is destroyed, so loaded ads and show
 * counts do not carry into the next test.
 */
package com.talveto.component.plugin.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
	/**
	 * Listener calls in order, as strings. Tests compare its whole toString, so the order and
	 * exact text matter.
	 */
	private final List<String> heard = new ArrayList<String>();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The download target the plugin is expected to use. Whether this file exists decides between
	 * installing and downloading when an apk ad is tapped.
	 */
	private final File apk = new File(app.getExternalFilesDir(null), "download/com.example.game.apk");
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
		// The folder must exist for Files.write in the apk test. The file is deleted so a leftover
		// file does not turn a download into an install.
		apk.getParentFile().mkdirs();
		apk.delete();
	}

	@After
	public void stopServer()
	{
		AdServer.stop();
		// Empties the singleton's ad list so the next test loads fresh ads.
		ads.onDestroy();
		apk.delete();
	}

	private void install(String pkg)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Makes the shadow package manager report this package as installed, which the plugin
		// checks.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Loads the served ads, with the package of the ad to leave out installed. */
	private void load(String installed) throws Exception
	{
		install(installed);
		ads.init(app, "leho1", "cm");
		// Polls at most 100 times at 50 ms, about 5 s, until two ads are listed. If they never
		// arrive, the test goes on and its asserts fail.
		for (int i = 0; i < 100 && ads.getAdsList().size() < 2; i++)
			Thread.sleep(50);
		Thread.sleep(200);
	}

	private AdsShowActivity show()
	{
		ads.showAD(listener);
		// showAD only starts AdsShowActivity through an intent. The shadow records that intent,
		// and building the activity from it runs create, start and resume, which is when the
		// listener hears showed.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(AdsShowActivity.class, intent).setup().get();
	}

	private Intent tap(AdsShowActivity activity)
	{
		// imageView2 is the ad image. The result is null when the tap starts nothing right away,
		// as during a background download.
		activity.findViewById(R.id.imageView2).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void loadsServedAdsAndShowsOneWithItsRewardTip() throws Exception
	{
		// With com.example.page installed, the first listed ad is the apk ad with probability 3,
		// and the second has probability 1.
		load("com.example.page");
		assertTrue(ads.getIsShow());
		AdsShowInfo game = ads.getAdsList().get(0);
		assertEquals("apk", game.type);
		assertEquals(3, game.probability);
		assertEquals(64, game.bitmap.getWidth());
		assertEquals(1, ads.getAdsList().get(1).probability);

		AdsShowActivity activity = show();
		assertEquals(game.bitmap, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageView2)).getDrawable()).getBitmap());
		// The 50 coins match the reward checkIsInstalled reports for com.example.game in the last
		// test.
		assertEquals("Install the game: 50 coins", ((TextView) activity.findViewById(R.id.textTip)).getText().toString());
		assertEquals("[showed]", heard.toString());
	}

	@Test
	public void showFailsBeforeAdsLoadAndAfterCountLimit() throws Exception
	{
		// A fresh instance rather than the singleton, so showAD can be tried before any ads exist.
		// It must fail through the listener and start no activity.
		AdsShow loading = new AdsShow();
		loading.showAD(listener);
		assertEquals("[failed: no ads to show]", heard.toString());
		assertNull(shadowOf(app).getNextStartedActivity());
		loading.init(app, "leho1", "cm");
		// Spins for up to 5 s until showing is allowed. The assert then requires that getIsShow
		// never turns true before an ad is ready.
		for (long end = System.currentTimeMillis() + 5000; !loading.getIsShow() && System.currentTimeMillis() < end; )
			Thread.onSpinWait();
		assertNotNull("an ad is ready once show is allowed", loading.getAdsInfo());

		load("com.example.page");
		// Two shows succeed after a load; the third below reports no ads, so this setup allows two
		// shows.
		show();
		show();
		heard.clear();
		ads.showAD(listener);
		assertEquals("[failed: no ads to show]", heard.toString());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tapOnLinkAdOpensBrowser() throws Exception
	{
		// With the game installed, the shown ad is the web page link, which opens in the browser
		// as an ACTION_VIEW intent.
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
		// The game is installed after loading, so its ad is still listed. A launcher activity is
		// registered so a launch intent for the package resolves, and the tap must start that
		// component.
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
		// Any existing file at the target path counts as downloaded; its contents don't matter.
		// The tap goes straight to the package installer.
		Files.write(apk.toPath(), "kept".getBytes());
		Intent intent = tap(show());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue(heard.contains("handled: install"));

		// Without the file, the tap shows a toast and starts nothing at once. The install intent
		// comes later from the background download, so the loop polls for up to 5 s. The expected
		// contents are those of the apk the server sends.
		apk.delete();
		intent = tap(show());
		assertEquals("开始为您下载", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 100 && intent == null; i++, intent = shadowOf(app).getNextStartedActivity())
			Thread.sleep(50);
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("placeholder apk\n", new String(Files.readAllBytes(apk.toPath())));
		assertTrue(heard.contains("downloaded"));
	}

	@Test
	public void cutDownloadIsNeitherOpenedNorKept() throws Exception
	{
		load("com.example.page");
		CountDownLatch served = new CountDownLatch(1);
		// A server on a free port that promises 1000 bytes but sends only 7 before closing, so the
		// download ends short.
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 1000);
			exchange.getResponseBody().write("partial".getBytes());
			served.countDown();
			exchange.close();
		});
		cut.start();
		// Points the first ad, the apk ad, at the short download.
		ads.getAdsList().get(0).linkUrl = "http://127.0.0.1:" + cut.getAddress().getPort() + "/game.apk";
		assertNull(tap(show()));
		served.await(5, TimeUnit.SECONDS);
		// Gives the download time to end before the checks: no install intent, no file kept, and
		// no download marked in progress.
		Thread.sleep(300);
		cut.stop(0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(apk.exists());
		assertFalse(AdsShowActivity.getIsDownload());
	}

	@Test
	public void closeButtonAndBackKeyCloseTheAd() throws Exception
	{
		load("com.example.page");
		AdsShowActivity activity = show();
		// imageButton1 is the close button. The button and the back key must each finish the
		// activity and report closed.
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
		// Only com.example.other installed gives false with no rewards. After the game is
		// installed, the check gives true with its reward of 50.
		assertEquals("[false {}, true {\"com.example.game\":50}]", checked.toString());
	}
}
