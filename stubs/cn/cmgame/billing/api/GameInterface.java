// Stand-in for the China Mobile billing SDK: no payment service is reached. It answers unpaid
// (result 2) unless a test sets paid (result 1); its dialogs are only logged.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GameInterface
{
	public static boolean paid = false;

	public interface IPayCallback
	{
		void onResult(int resultCode, String billingIndex, Object arg);
	}

	public static void initializeApp(Activity activity, String gameName, String company,
			String phone, Object a, Object b)
	{
		Log.i("GameInterface", "initializeApp " + gameName);
	}

	public static void doBilling(Context context, boolean a, boolean b, String billingIndex,
			String cpParam, IPayCallback callback)
	{
		Log.i("GameInterface", "doBilling " + billingIndex);
		callback.onResult(paid ? 1 : 2, billingIndex, null);
	}

	public static void viewMoreGames(Context context)
	{
		Log.i("GameInterface", "viewMoreGames");
	}

	public static void exit(Context context)
	{
		Log.i("GameInterface", "exit");
	}
}
