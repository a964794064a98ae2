package com.talveto.virtualmall.pay;

import android.app.Activity;
import android.content.Context;

import com.talveto.virtualmall.VirtualMall;

import java.util.HashMap;

/**
 * Base of the pay channels: the table from the game's item indices to the channel's billing
 * codes, and the way a channel's result goes back to the mall.
 */
public abstract class PayBase
{
	private HashMap<String, String> codes = new HashMap<String, String>();
	
	/**
	 * init and pay are package-private, so callers go through initChannel and payItem.
	 */
	abstract void init(Context context);
	
	abstract void pay(HashMap<String, String> msg);
	
	public abstract String getChannelName();
	
	public void initChannel(Context context)
	{
		init(context);
	}
	
	public void payItem(HashMap<String, String> msg)
	{
		pay(msg);
	}
	
	void addCode(String codeIdx, String code)
	{
		codes.put(codeIdx, code);
	}
	
	/**
	 * An index with no code gives null.
	 */
	String getCode(String codeIdx)
	{
		return codes.get(codeIdx);
	}
	
	void onPayFinished(String status)
	{
		VirtualMall.onPayFinished(status);
	}
	
	/**
	 * By default, exit finishes the mall's activity, so VirtualMall.init must have run first.
	 */
	public void onExit()
	{
		((Activity) VirtualMall.getContext()).finish();
	}
}
