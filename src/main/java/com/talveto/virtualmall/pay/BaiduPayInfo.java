/*
 * Plain holder for one Baidu item's id, price and name, all strings.
 */
package com.talveto.virtualmall.pay;

public class BaiduPayInfo
{
	public String id;
	public String price;
	public String name;
	
	public BaiduPayInfo(String id, String price, String name)
	{
		this.id = id;
		this.price = price;
		this.name = name;
	}
}
