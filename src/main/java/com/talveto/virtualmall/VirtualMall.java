/*
 * All state is static: the activity, the pay channel picked once in init, and the runnable of the
 * latest pay request. A native pay event reaches onCppInvoked through JniManager and is passed to
 * the channel. The channel reports back through onPayFinished, which answers the stored runnable.
 * Every other static method expects init to have run first.
 */
package com.talveto.virtualmall;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.talveto.jni.JniEvtListener;
import com.talveto.jni.JniManager;
import com.talveto.jni.JniRunnable;
import com.talveto.virtualmall.pay.BaiduPay;
import com.talveto.virtualmall.pay.CMPay;
import com.talveto.virtualmall.pay.ChinaNetPay;
import com.talveto.virtualmall.pay.PayBase;
import com.talveto.virtualmall.pay.UniPay;

import java.util.HashMap;

/**
 * The mall: pays through the channel named by the application meta-data "channel" and answers
 * the native "pay" event with the channel's status.
 */
public class VirtualMall implements JniEvtListener
{
	private static Activity    _context = null;
	/**
	 * Set only in init. It stays null until a channel name matches.
	 */
	private static PayBase     _pay     = null;
	/**
	 * Holds one caller only: a new pay event overwrites it, so a late result answers the newest
	 * caller.
	 */
	private static JniRunnable _run     = null;
	
	public static void init(Activity activity)
	{
		_context = activity;
		String channel = null;
		try {
			// Reads the channel name from the application meta-data bundle in the manifest.
			channel = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("channel");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Compares each channel's name with the meta-data value. The meta-data must name one of
		// these four, or _pay stays null for every later call.
		for (PayBase pay : new PayBase[] { new BaiduPay(), new CMPay(), new ChinaNetPay(), new UniPay() })
		{
			if (pay.getChannelName().equals(channel))
			{
				_pay = pay;
			}
		}
		_pay.initChannel(activity);
		// The listener instance holds no state; its method works on the static fields.
		JniManager.registEvt("pay", new VirtualMall());
	}
	
	public static Context getContext()
	{
		return _context;
	}
	
	public static String getChannelName()
	{
		return _pay.getChannelName();
	}
	
	@Override
	public void onCppInvoked(String evtName, HashMap<String, String> param, JniRunnable run)
	{
		_run = run;
		// The map comes straight from the native JSON, for example a codeIdx entry naming the
		// item.
		_pay.payItem(param);
	}
	
	public static void onPayFinished(String status)
	{
		_run.run(status);
	}
	
	public static void onExit()
	{
		// The channel decides what the back key does; the base channel finishes the activity.
		_pay.onExit();
	}
}
