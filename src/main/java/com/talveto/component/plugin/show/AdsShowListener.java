/*
 * Reports each outcome of showing an ad and of taps on it.
 */
package com.talveto.component.plugin.show;

public interface AdsShowListener 
{
	void onShowed();
	void onClicked();
	void onFailed(String msg);
	void onClosed();
	void onHandled(String msg);
	void onDownloaded();
}
