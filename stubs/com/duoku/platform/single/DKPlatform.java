// Stand-in for the Baidu (Duoku) billing SDK: no payment service is reached. It answers unpaid
// unless a test sets paid, and builds its answer from the item asked for.
package com.duoku.platform.single;

import android.app.Activity;
import android.util.Log;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DKPlatform
{
	public static boolean paid = false;
	private static DKPlatform instance = new DKPlatform();

	public static DKPlatform getInstance()
	{
		return instance;
	}

	public void invokePayCenterActivity(Activity activity, GamePropsInfo props, Object a, Object b,
			Object c, Object d, IDKSDKCallBack callback)
	{
		invokePayCenterActivity(activity, props, a, b, c, d, callback, "default");
	}

	public void invokePayCenterActivity(Activity activity, GamePropsInfo props, Object a, Object b,
			Object c, Object d, IDKSDKCallBack callback, String payChannel)
	{
		// No pay center screen opens in this stub; the request is only logged and answered before
		// the call returns.
		Log.i("DKPlatform", "pay center: " + props.name + " " + props.price + " via " + payChannel);
		JSONObject answer = new JSONObject();
		try {
			answer.put("function_status_code", paid ? 3010 : 3011);
			answer.put("bd_order_id", "order-" + props.id + "-" + System.currentTimeMillis());
			answer.put("bd_order_status", paid ? "1" : "0");
			answer.put("bd_order_product_id", props.id);
			answer.put("bd_order_pay_channel", payChannel);
			answer.put("bd_order_price", props.price);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		callback.onResponse(answer.toString());
	}
}
