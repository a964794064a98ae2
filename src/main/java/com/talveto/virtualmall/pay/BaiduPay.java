/*
 * Connects the mall's purchase flow to the Duoku single-player payment platform. init fills a
 * table that maps each mall item index to a product id, a price and a display name. pay looks up
 * the requested index, builds a GamePropsInfo and opens the platform's pay center on the current
 * activity. The platform answers through RechargeCallback, which reads function_status_code and
 * reports the outcome through onPayFinished. init must run before pay, because the table starts
 * empty.
 */
package com.talveto.virtualmall.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;
import com.talveto.virtualmall.VirtualMall;

import java.util.HashMap;

import org.json.JSONObject;

public class BaiduPay extends PayBase
{
	private static String LOG_TAG = "BaiduPay======";
	/**
	 * Keyed by the codeIdx string that pay receives; each value holds the product id, the price
	 * string and the item name sent to the platform.
	 */
	private HashMap<String, BaiduPayInfo> pCode = new HashMap<String, BaiduPayInfo>();
	
	@Override
	void init(Context context)
	{		
		// Keys 4 to 9 and 100 to 500 are the only codeIdx values pay can serve. Prices stay
		// strings, so "0.1" for key 400 reaches the platform exactly as written.
		pCode.put("4", new BaiduPayInfo("14405", "6", "84楼币"));
		pCode.put("5", new BaiduPayInfo("14408", "10", "200楼币"));
		pCode.put("6", new BaiduPayInfo("14409", "15", "330楼币"));
		pCode.put("7", new BaiduPayInfo("14258", "30", "720楼币"));
		pCode.put("8", new BaiduPayInfo("14259", "50", "1300楼币"));
		pCode.put("9", new BaiduPayInfo("14260", "98", "2800楼币"));

		pCode.put("100", new BaiduPayInfo("14429", "6", "豪华住宅"));
		pCode.put("200", new BaiduPayInfo("14431", "6", "VIP休息室"));
		pCode.put("300", new BaiduPayInfo("14430", "6", "新楼顶"));
		pCode.put("400", new BaiduPayInfo("14427", "0.1", "新手礼包"));
		pCode.put("500", new BaiduPayInfo("14428", "6", "优惠礼包"));
	}
	
	@Override
	void pay(HashMap<String, String> msg)
	{
		// msg must carry a codeIdx that init registered; otherwise payInfo is null here.
		BaiduPayInfo payInfo = pCode.get(msg.get("codeIdx"));
		 
		// Both calls below cast VirtualMall.getContext() to Activity, so that context must be an
		// Activity when pay runs.
		GamePropsInfo propsInfo = new GamePropsInfo(
				payInfo.id,
				payInfo.price, 
				payInfo.name, "");
		// items 7, 8 and 9 use the default pay point, all others go through SMS
		if(msg.get("codeIdx").equals("7") || msg.get("codeIdx").equals("8") || msg.get("codeIdx").equals("9"))
			DKPlatform.getInstance().invokePayCenterActivity((Activity) VirtualMall.getContext(),
					propsInfo, null, null, null, null, RechargeCallback);
		else
			DKPlatform.getInstance().invokePayCenterActivity((Activity) VirtualMall.getContext(),
					propsInfo, null, null, null, null, RechargeCallback, "phone_sms");
	}
	
	@Override
	public String getChannelName()
	{
		return "baidu";
	}
	
	/**
	 * The platform calls this after each pay center session. Only status 3010 reports "0"; every
	 * other code, including unknown ones, reports "2".
	 */
	IDKSDKCallBack RechargeCallback = new IDKSDKCallBack() {

		@Override
		public void onResponse(String response) {
			Log.d("GamePropsActivity", response);
			try {
				// A response that is not JSON, or that lacks function_status_code, throws here.
				// The catch only prints the trace, so onPayFinished is not called for it.
				JSONObject jsonObject = new JSONObject(response);
				int mStatusCode = jsonObject.getInt("function_status_code");
				if (mStatusCode == 3010) {
					// Each order field falls back to an empty string when the response omits it,
					// so getString never throws for a missing key.
					String mOrderId = "";
					if (jsonObject.has("bd_order_id")) {
						mOrderId = jsonObject.getString("bd_order_id");
					}

					String mResultCode = "";
					if (jsonObject.has("bd_order_status")) {
						mResultCode = jsonObject.getString("bd_order_status");
					}

					String mPropId = "";
					if (jsonObject.has("bd_order_product_id")) {
						mPropId = jsonObject.getString("bd_order_product_id");
					}

					String mPayChannel = "";
					if (jsonObject.has("bd_order_pay_channel")) {
						mPayChannel = jsonObject.getString("bd_order_pay_channel");
					}

					String mPayAmount = "";
					if (jsonObject.has("bd_order_price")) {
						mPayAmount = jsonObject.getString("bd_order_price");
					}
					Log.e(LOG_TAG, "pay success");
					onPayFinished("0");

				} 
				else if(mStatusCode == 3015)
				{
					// The five named failure codes and the final fallback differ only in their log
					// text, which lets the log tell them apart.
					Log.e(LOG_TAG, "pay failed 1");
					onPayFinished("2");
				}
				else if(mStatusCode == 3014)
				{
					Log.e(LOG_TAG, "pay failed 2");
					onPayFinished("2");
				}
				else if(mStatusCode ==3011)
				{
					Log.e(LOG_TAG, "pay failed 3");
					onPayFinished("2");
				}
				else if(mStatusCode == 3013)
				{
					Log.e(LOG_TAG, "pay failed 4");
					onPayFinished("2");
				}
				else if(mStatusCode == 3012)
				{
					Log.e(LOG_TAG, "pay failed 5");
					onPayFinished("2");
				}
				else{
					Log.e(LOG_TAG, "pay failed 6");
					onPayFinished("2");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
