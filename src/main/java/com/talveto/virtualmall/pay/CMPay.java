/*
 * Connects the shared PayBase flow to the GameInterface billing SDK. init fills the code table,
 * registers for the native CMMoreGames event and starts the SDK, so it has to run before pay or
 * onCppInvoked can do anything useful. pay looks up the billing code for the request's codeIdx,
 * and nListener reduces the SDK result to "0" or "2" for onPayFinished.
 */
package com.talveto.virtualmall.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.talveto.jni.JniEvtListener;
import com.talveto.jni.JniManager;
import com.talveto.jni.JniRunnable;
import com.talveto.virtualmall.VirtualMall;

import java.util.HashMap;

public class CMPay extends PayBase implements JniEvtListener{
	@Override
	void init(Context context) {
		super.addCode("3", "003");
		// Indices 3 and 4 both map to billing code 003, so either request bills the same item.
		super.addCode("4", "003"); 
		super.addCode("5", "004");
		super.addCode("6", "005");
		
		super.addCode("100", "008");
		super.addCode("200", "006");
		super.addCode("300", "007");

		super.addCode("400", "001");
		super.addCode("500", "002");
		
		// Registering this object lets onCppInvoked receive the native CMMoreGames event.
		JniManager.registEvt("CMMoreGames", this);
		
		GameInterface.initializeApp((Activity)context, "欢乐盖大楼", 
				"示例游戏工作室", 
				"000-00000000",
				null,
				null);
	}

	@Override
	void pay(HashMap<String, String> msg) {
		Log.e("MYTEST",msg.get("codeIdx"));
		GameInterface.doBilling(VirtualMall.getContext(), true, true, 
				getCode(msg.get("codeIdx")),
				"", 
				nListener); 
	}

	@Override
	public String getChannelName() { return "cm"; }
	
	GameInterface.IPayCallback nListener = new GameInterface.IPayCallback() {
		public void onResult(int resultCode, String billingIndex, Object arg2) {
			String sCode = "2";
			switch(resultCode){
			// Only result code 1 counts as success; any other code, including cancellation,
			// reports "2".
			case 1: 
				sCode = "0";
				break;
			default:
				sCode = "2";
				break;
			}
			onPayFinished(sCode); 
		}
	};

	@Override
	public void onCppInvoked(String evtName, HashMap<String, String> param,
			JniRunnable run) {
		if(evtName.equals("CMMoreGames"))
			GameInterface.viewMoreGames(VirtualMall.getContext());		
	}
	
	public void onExit(){  
		GameInterface.exit(VirtualMall.getContext());
	}
}
