// Stand-in for the China Telecom billing SDK: no payment service is reached. It answers unpaid
// (payFailed) unless a test sets paid; at exit the player stays unless a test sets leave.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EgamePay
{
	public static boolean paid = false;
	public static boolean leave = false;

	public static void init(Activity activity)
	{
		Log.i("EgamePay", "init");
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener)
	{
		Log.i("EgamePay", "pay " + params.get("toolsAlias"));
		if (paid)
			listener.paySuccess(params);
		else
			listener.payFailed(params, -1);
	}

	public static void exit(Activity activity, EgameExitListener listener)
	{
		Log.i("EgamePay", "exit dialog");
		if (leave)
			listener.exit();
		else
			listener.cancel();
	}
}
