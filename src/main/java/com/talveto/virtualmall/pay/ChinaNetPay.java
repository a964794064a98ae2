/*
 * Routes purchases through the EgamePay SDK. init fills the code table with TOOL aliases and
 * starts the SDK, and the context it is given must be an Activity because of the cast. pay sends
 * the alias for codeIdx as the toolsAlias parameter, and nListener reports "0" on success, "1" on
 * cancel, or the SDK's error number on failure.
 */
package com.talveto.virtualmall.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.talveto.virtualmall.VirtualMall;

import java.util.HashMap;
import java.util.Map;

public class ChinaNetPay extends PayBase {
	@Override
	void init(Context context) {
		super.addCode("3", "TOOL3");
		// Indices 3 and 4 share alias TOOL3, so both requests buy the same tool.
		super.addCode("4", "TOOL3"); 
		super.addCode("5", "TOOL4");
		super.addCode("6", "TOOL5");
		
		super.addCode("100", "TOOL8");
		super.addCode("200", "TOOL6");
		super.addCode("300", "TOOL7");

		super.addCode("400", "TOOL1");
		super.addCode("500", "TOOL2");
		
		
		EgamePay.init((Activity)context);
		Log.e("MYTEST","=====================11111");

	}

	@Override
	void pay(HashMap<String, String> msg) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("toolsAlias", getCode(msg.get("codeIdx")));
		Log.e("MYTEST","=====================22222");
		EgamePay.pay((Activity)VirtualMall.getContext(), params , nListener);
		Log.e("MYTEST","=====================33333");
	}

	@Override
	public String getChannelName() { return "chinaNet"; }
	
	EgamePayListener nListener = new EgamePayListener(){

		@Override
		public void paySuccess(Map<String, String> params) {
			onPayFinished("0");
		}

		@Override
		public void payFailed(Map<String, String> params, int errorInt) {
			// The SDK error number is passed on as text, so error 5 is reported as "5".
			onPayFinished(String.valueOf(errorInt));
		}

		@Override
		public void payCancel(Map<String, String> params) {
			onPayFinished("1");
		} 
	};
	
 
	public void onExit(){  
		// Only the exit callback ends the process, through System.exit(0). The cancel callback is
		// empty, so the app keeps running.
		EgamePay.exit((Activity) VirtualMall.getContext(), new EgameExitListener(){
			@Override
			public void exit() {
				Log.e("MYTEST","=====================exit");
			     System.exit(0);
			}

			@Override
			public void cancel() {
			}
			
		}); 
	}

}
