/*
 * Builds the mall first and the ad plugin second in onCreate. Each later lifecycle callback goes
 * to the ad plugin after the framework's own handling, and the back key goes to the mall.
 */
package com.talveto.virtualmall;

import android.app.Activity;
import android.os.Bundle;

import com.talveto.component.plugin.show.AdsShow;

/** The game's start: creates the mall and the ad plugin and forwards the lifecycle to them. */
public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must run before the ad plugin's init, because getChannelName reads the pay channel
		// that VirtualMall.init selects.
		VirtualMall.init(this);
		AdsShow.getInstance().init(this, "leho1", VirtualMall.getChannelName());
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		AdsShow.getInstance().onStart();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		AdsShow.getInstance().onRestart();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		AdsShow.getInstance().onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		AdsShow.getInstance().onPause();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		AdsShow.getInstance().onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AdsShow.getInstance().onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// super is not called, so the activity closes only if the channel's onExit finishes it.
		// The base channel does; the tests show the chinaNet channel leaving it open.
		VirtualMall.onExit();
	}
}
