// Stand-in for the China Unicom billing SDK: no payment service is reached. It answers unpaid
// (flag 2) unless a test sets paid (flag 1).
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils
{
	public static boolean paid = false;
	private static Utils instances = new Utils();

	public interface UnipayPayResultListener
	{
		void PayResult(String paycode, int flag, int flag1, String errMsg);
	}

	public static Utils getInstances()
	{
		return instances;
	}

	public void initSDK(Context context, UnipayPayResultListener listener)
	{
		Log.i("Utils", "initSDK");
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener)
	{
		Log.i("Utils", "pay " + paycode);
		listener.PayResult(paycode, paid ? 1 : 2, 0, paid ? "" : "not paid");
	}
}
