/*
 * Holds one parsed ad; optional server keys keep these defaults.
 */
package com.talveto.component.plugin.show;

import android.graphics.Bitmap;

public class AdsShowInfo 
{
	public String linkUrl;
	public String imgUrl;
	public String type;
	public String pkgName;
	public String rewardTip = "";
	public Bitmap bitmap;
	public int reward 	   = 0;
	public int probability = 100;
}
