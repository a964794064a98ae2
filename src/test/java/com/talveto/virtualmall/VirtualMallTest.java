/*
 * Robolectric tests that drive the mall through its real entry points. Each test puts the channel
 * into the app's meta-data, builds MainActivity, and sends pay events as JSON through JniManager,
 * with a lambda that stores the answered status. The stub billing SDKs log their calls and answer
 * by their static paid flags. The log lines and statuses are what the tests check.
 */
package com.talveto.virtualmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Process;

import ads.AdServer;
import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import com.duoku.platform.single.DKPlatform;
import com.talveto.component.plugin.show.AdsShow;
import com.talveto.jni.JniManager;
import com.unicom.dcLoader.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class VirtualMallTest
{
	private String status;

	@After
	public void unpaid()
	{
		// The flags are static, so without this reset a paid test would leak into later ones.
		DKPlatform.paid = GameInterface.paid = EgamePay.paid = Utils.paid = false;
	}

	private ActivityController<MainActivity> start(String channel)
	{
		Application app = RuntimeEnvironment.getApplication();
		// Writes into the package info Robolectric returns, so VirtualMall.init finds this channel
		// when it asks for GET_META_DATA.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("channel", channel);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private String pay(String codeIdx)
	{
		status = null;
		// status is set only if the channel answers inside the call, as the stubs do; null means
		// no answer came.
		JniManager.onCppInvoked("pay", "{\"codeIdx\":\"" + codeIdx + "\"}", result -> status = result);
		return status;
	}

	private boolean logged(String tag, String msg)
	{
		// Matches an exact message under a tag. The stubs log through android.util.Log, which
		// ShadowLog records.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(msg));
	}

	@Test
	public void startMakesMallForShippedChannelAndLoadsAds() throws Exception
	{
		AdServer.start();
		try {
			// No channel is set here, so the meta-data shipped with the app is used. Item 4
			// reaching doBilling with code 003 and status 2 shows it is the cm channel.
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			assertEquals("2", pay("4"));
			assertTrue(logged("GameInterface", "doBilling 003"));
			for (int i = 0; i < 100 && AdsShow.getInstance().getAdsList().size() < 2; i++)
				Thread.sleep(50);
			assertEquals(2, AdsShow.getInstance().getAdsList().size());
			// Destroying the activity must also empty the ad list and kill the process.
			controller.pause().stop().destroy();
			assertTrue(AdsShow.getInstance().getAdsList().isEmpty());
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			AdServer.stop();
		}
	}

	@Test
	public void paysThroughEachChannel()
	{
		// Unpaid status per channel: -1 for chinaNet, which gets payFailed with -1, and 2 for the
		// others.
		String[][] unpaid = { { "baidu", "2" }, { "cm", "2" }, { "chinaNet", "-1" }, { "unicom", "2" } };
		for (String[] channel : unpaid)
		{
			start(channel[0]);
			assertEquals(channel[0], channel[1], pay("5"));
		}
		// With every stub paying, each channel must answer 0.
		DKPlatform.paid = GameInterface.paid = EgamePay.paid = Utils.paid = true;
		for (String[] channel : unpaid)
		{
			start(channel[0]);
			assertEquals(channel[0], "0", pay("5"));
		}
		// Item 5 maps to the code TOOL4 on chinaNet and 004 on unicom.
		assertTrue(logged("EgamePay", "pay TOOL4"));
		assertTrue(logged("Utils", "pay 004"));
	}

	@Test
	public void baiduPaysItems7To9AtDefaultPointOthersBySms()
	{
		start("baidu");
		// Item 8 goes to the default pay point and item 400 to phone_sms, as the logged channel
		// shows.
		pay("8");
		assertTrue(logged("DKPlatform", "pay center: 1300楼币 50 via default"));
		pay("400");
		assertTrue(logged("DKPlatform", "pay center: 新手礼包 0.1 via phone_sms"));
	}

	@Test
	public void cmMoreGamesReachesViewMoreGames()
	{
		start("cm");
		// Handled by a listener other than the mall, which registers only pay. The check is that
		// the event reaches viewMoreGames.
		JniManager.onCppInvoked("CMMoreGames", "{}", result -> status = result);
		assertTrue(logged("GameInterface", "viewMoreGames"));
	}

	@Test
	public void backLeavesOrShowsChannelExitDialog()
	{
		MainActivity unicom = start("unicom").get();
		// Unicom finishes the activity through the base onExit.
		unicom.onBackPressed();
		assertTrue(unicom.isFinishing());

		MainActivity chinaNet = start("chinaNet").get();
		// The chinaNet exit dialog in the stub cancels unless leave is set, so the activity stays
		// open.
		chinaNet.onBackPressed();
		assertTrue(logged("EgamePay", "exit dialog"));
		assertFalse(chinaNet.isFinishing());
	}

	@Test
	public void unregisteredEventIsDropped()
	{
		// A fresh test instance starts with status null. It stays null because no listener runs
		// for an unregistered event.
		JniManager.onCppInvoked("noSuchEvent", "{}", result -> status = result);
		assertNull(status);
	}
}
