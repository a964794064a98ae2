// Stand-in for the Baidu (Duoku) billing SDK's result callback.
package com.duoku.platform.single.callback;

public interface IDKSDKCallBack
{
	void onResponse(String response);
}
