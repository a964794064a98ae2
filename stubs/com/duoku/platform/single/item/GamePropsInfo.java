// Stand-in for the Baidu (Duoku) billing SDK's item description.
package com.duoku.platform.single.item;

public class GamePropsInfo
{
	public String id;
	public String price;
	public String name;
	public String extra;

	public GamePropsInfo(String id, String price, String name, String extra)
	{
		this.id = id;
		this.price = price;
		this.name = name;
		this.extra = extra;
	}
}
