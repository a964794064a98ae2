/*
 * Gets whether any ad app is installed, plus package-to-reward JSON.
 */
package com.talveto.component.plugin.show;

import org.json.JSONObject;

public interface AdsShowCheckListener 
{
	void onChecked(Boolean isInstalled, JSONObject rewards);
}
