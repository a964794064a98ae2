/*
 * Sends purchases through the dcLoader Utils SDK, using the same nUniListener for initSDK and for
 * every pay call. pay looks up the billing code for the request's codeIdx in the table that init
 * fills.
 */
package com.talveto.virtualmall.pay;

import android.content.Context;

import com.talveto.virtualmall.VirtualMall;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;

public class UniPay extends PayBase {
	@Override
	public void init(Context context) {
		super.addCode("3", "003");
		super.addCode("4", "003"); 
		super.addCode("5", "004");
		super.addCode("6", "005");
		
		super.addCode("100", "008");
		super.addCode("200", "006");
		super.addCode("300", "007");

		super.addCode("400", "001");
		super.addCode("500", "002");

		Utils.getInstances().initSDK(context, nUniListener);
	}

	@Override
	public void pay(HashMap<String, String> msg) {
		String code = getCode(msg.get("codeIdx"));
		Utils.getInstances().pay(VirtualMall.getContext(), code, nUniListener);
	}

	@Override
	public String getChannelName() { return "unicom"; }

	Utils.UnipayPayResultListener nUniListener = new Utils.UnipayPayResultListener(){
		@Override
		public void PayResult(String paycode, int flag, int flag1, String errMsg) { 
			String sCode = "2"; 
			// Only flag 1 yields "0". Flags 2 and 3, and any other value, all yield "2", so
			// callers cannot tell the failure kinds apart.
			switch (flag) {
			case 1: // 支付成功
				sCode = "0"; 
				break;  
			case 2: 
				sCode = "2"; 
				break;

			case 3: 
				sCode = "2"; 
				break;

			default:
				sCode = "2"; 
				break;
			}
			onPayFinished(sCode);    
		} 
	};
}
