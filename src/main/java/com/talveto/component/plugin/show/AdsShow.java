/*
 * Loads an ad configuration from a server and hands out ads, picked at random with weights, to a
 * full-screen activity. init saves the context, name and market, then starts a thread that fetches
 * JSON, downloads each ad's image, fills _adsList, builds the weighted _filterList and only then
 * sets _isShow. showAD checks _isShow, the show count and the weighted list before it launches
 * AdsShowActivity, which calls getAdsInfo to pick one ad. onDestroy empties the lists and ends the
 * process unless the activity reports a download still running.
 */
package com.talveto.component.plugin.show;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsShow
{
	public static  String 	LOG_TAG 				  = "ADS_SHOW_PLUGIN";
	/**
	 * Static and set only by onDestroy; the activity reads it after a download to decide whether
	 * it must end the process itself.
	 */
	private static Boolean  _isDestroyed              = false;
	/**
	 * Volatile because the request thread writes it and showAD reads it on another thread; it is
	 * set after the lists are filled, so true means ads are ready.
	 */
	private volatile Boolean  _isShow 			      = false;
	private 	   Boolean  _isFailedShow 	          = false;
	private 	   Boolean	_isFilter 				  = false;
	private 	   int      _countShow  				  = 0;
	/**
	 * Starts at 20 and is replaced by the server's count_limit.
	 */
	private 	   int    	_countLimit 				  = 20;
	/**
	 * Holds each parsed ad once, while _filterList holds each ad repeated probability times so a
	 * uniform index gives a weighted pick; copy-on-write lists let the request thread add while
	 * other threads read.
	 */
	private 	   List<AdsShowInfo>    _adsList         = new CopyOnWriteArrayList<AdsShowInfo>();
	private 	   List<AdsShowInfo>    _filterList      = new CopyOnWriteArrayList<AdsShowInfo>();
	private 	   Context  _context    			      = null;
	private 	   String   _name       			      = "leho1";
	private 	   String   _market     				  = "qq";
	private 	   String   ADS_URL 				      = "http://ads.example/view/adPush.php";
	private 	   Boolean  DEBUG 					      = false;
	private 	   AdsShowListener         _listener     = null;
	private        static AdsShow  _instance              = null;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static AdsShow getInstance() 
	{
		if (_instance == null) 
		{
			_instance = new AdsShow();
		}
		return _instance;
	}

	/**
	 * Must come before any other call that uses _context; getRequestUrl runs here on the caller's
	 * thread, and the ads arrive later on a background thread.
	 */
	public void init(Context context, String name, String market) 
	{	
		_context = context;
		_name = name;
		_market = market;
		requestAds();
	}
	
	public void showAD(AdsShowListener listener) 
	{
		// Also fails when the request has not finished yet, since _isShow is still false then.
		if (!_isShow || _countShow >= _countLimit || _filterList.isEmpty()) 
		{
			listener.onFailed("no ads to show");
			printLog("no ads to show");
		}else
		{
			// The listener is stored statically for the activity, and onShowed fires as soon as
			// startActivity returns, before the activity has picked an ad.
			_listener = listener;
			AdsShowActivity.setListener(listener);
			try 
			{
				Intent intent = new Intent(_context, AdsShowActivity.class);
				// NEW_TASK is needed because _context need not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				_context.startActivity(intent);
				
				listener.onShowed();
			} catch (Exception e) 
			{
				listener.onFailed("start activity error");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null when the limit is reached or nothing is weighted. Example: ad A with
	 * probability 100 and ad B with 50 give 150 entries, so A is picked with chance 100/150; each
	 * pick adds one to _countShow.
	 */
	public AdsShowInfo getAdsInfo() 
	{
		AdsShowInfo info = null;
		
		getInstance().printLog("info:  count: " + Integer.toString(_countShow));
		if (_countShow >= _countLimit) 
		{
			printLog("count limited");
		}else{
			int size = _filterList.size();
			if (size == 0) 
			{
				printLog("no ads show");
			}else{
				Random random = new Random();
				int num = random.nextInt(size);
				info = _filterList.get(num);
				_countShow++;
			}
		}
		return info;
	}
	
	/**
	 * Scans the full _adsList, not the filtered one; when two ads share a package the later reward
	 * replaces the earlier, and with nothing installed the listener gets false and an empty
	 * object.
	 */
	public void checkIsInstalled(AdsShowCheckListener checkListener) 
	{
		Boolean isInstalled = false;
		JSONObject jsonObject = new JSONObject();
		 
		for (AdsShowInfo adsShowInfo : _adsList) 
		{
			if (isPkgInstalled(adsShowInfo.pkgName)) 
			{
				isInstalled = true;
				try {
					jsonObject.put(adsShowInfo.pkgName, adsShowInfo.reward);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		checkListener.onChecked(isInstalled, jsonObject);
	}
	
	/**
	 * When the server sets isFilter, ads whose app is already installed get no entries; a
	 * probability of zero or less also adds none.
	 */
	private void filterAds()
	{
		for (AdsShowInfo adsShowInfo : _adsList) 
		{
			if (_isFilter && isPkgInstalled(adsShowInfo.pkgName)) 
			{
				printLog("You installed " + adsShowInfo.pkgName);
				continue;
			}
			int num = adsShowInfo.probability;
			for (int i = 0; i < num ; i++) 
			{
				_filterList.add(adsShowInfo);
			}
		}
	}
	
	public void setDebug(Boolean isDebug) 
	{
		DEBUG = isDebug;
	}
	
	/**
	 * Returns 0 when the app's own package info cannot be read.
	 */
	public int getVersionCode() 
	{ 
		int versionCode = 0;
		PackageManager manager = this._context.getPackageManager(); 
        
		try 
		{ 
            PackageInfo info = manager.getPackageInfo(this._context.getPackageName(), 0); 
            versionCode = info.versionCode; 
            printLog("VersionCode: " + Integer.toString(versionCode));
        } 
		catch (PackageManager.NameNotFoundException e) 
        { 
            e.printStackTrace(); 
        } 
        return versionCode; 
    } 
	
	/**
	 * getPackageInfo throws NameNotFoundException for a missing package, and that exception is the
	 * not-installed path.
	 */
	public Boolean isPkgInstalled(String pkgName) 
	{
		Boolean isInstalled = false;
		PackageManager packageManager = _context.getPackageManager();
		PackageInfo packageInfo =  null; 
		
		 try 
		 {
			 packageInfo = packageManager.getPackageInfo(pkgName, 0);
		 } catch (PackageManager.NameNotFoundException e) 
		 {
			 packageInfo = null; 
			 e.printStackTrace();
		 }
		 
		 if(packageInfo == null)
		 {
			 isInstalled = false;
		 }else
		 {
			 isInstalled = true;
		 }
		 
		 return isInstalled;
	}
	
	public Boolean getIsShow() 
	{
		return this._isShow;
	}
	
	public Boolean getIsFailedShow() 
	{
		return this._isFailedShow;
	}
	
	public List<AdsShowInfo> getAdsList() 
	{
		return this._adsList;
	}

	public AdsShowInfo getRandomAds() 
	{
		return null;
	}
	
	/**
	 * Any failure, such as a network error or a missing JSON key, is caught and printed, which
	 * leaves _isShow false so showAD keeps failing.
	 */
	private void requestAds()
	{
		final String urlString = getRequestUrl();
		Thread thread = new Thread(new Runnable(){ 
			@Override 
			public void run() 
			{ 
				try 
				{ 
					HttpParams params = new BasicHttpParams();    
					// Only the connection has a 3000 ms timeout.
					HttpConnectionParams.setConnectionTimeout(params, 3000);
					HttpClient httpClient = new DefaultHttpClient(params);
					HttpGet request = new HttpGet(urlString);   
					HttpResponse response = httpClient.execute(request);  
					int status = response.getStatusLine().getStatusCode();
					printLog("RequestUrl: " + urlString);
					printLog(Integer.toString(status));
					
					if(status == 200) 
					{
						String result = EntityUtils.toString(response.getEntity(), "UTF-8");
						JSONObject jsonObject = new JSONObject(result);
						
						Boolean isShow = jsonObject.getBoolean("isShow");
						printLog("isShow: " + Boolean.toString(isShow));
						
						// When the server says not to show, no ad keys are read, but _isShow is
						// still updated below.
						if (isShow) 
						{
							_isFailedShow = jsonObject.getBoolean("isFailedShow");
							_isFilter = jsonObject.getBoolean("isFilter");
							_countLimit = jsonObject.getInt("count_limit");
							JSONArray adsArray = jsonObject.getJSONArray("ads");
							for (int i = 0; i < adsArray.length(); i++) 
							{
								AdsShowInfo info = new AdsShowInfo();
								JSONObject object = adsArray.getJSONObject(i);
								info.linkUrl = object.getString("link_url");
								info.imgUrl  = object.getString("img_url");
								info.type    = object.getString("type");
								info.pkgName = object.getString("pkg_name");
								// Images download one by one on this thread; getBitmap returns
								// null on failure and the ad is kept anyway.
								info.bitmap  = getBitmap(info.imgUrl);
								
								// Missing optional keys keep the AdsShowInfo defaults: probability
								// 100, reward 0, empty tip.
								if (object.has("probability")) 
								{
									info.probability = object.getInt("probability");
								}
								
								if (object.has("reward")) 
								{
									info.reward = object.getInt("reward");
								}
								if (object.has("reward_tip")) 
								{
									info.rewardTip = object.getString("reward_tip");
								}
									
								_adsList.add(info);
									
								printLog("link_url: " + object.getString("link_url"));
								printLog("img_url: " + object.getString("img_url"));
								printLog("type: " + object.getString("type"));
								printLog("pkg_name: " + object.getString("pkg_name"));
								printLog("probability: " + Integer.toString(info.probability));
								printLog("reward: " + Integer.toString(info.reward));
							}
							
							filterAds();
						}
						_isShow = isShow;
					}
					else
					{
						Log.w(LOG_TAG, "Connect timeout");
					}
				} catch (ClientProtocolException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}catch(Exception e )
				{
					e.printStackTrace();
				}										 
			}
		});
		thread.start();
	}
	
	/**
	 * Example: name "leho1", version 5 and market "qq" give
	 * ADS_URL?name=leho1&version=5&market=qq, with the values appended as given.
	 */
	private String getRequestUrl()
	{
		StringBuilder sbBuilder = new StringBuilder(ADS_URL);
		sbBuilder.append("?");
		sbBuilder.append("name=" + _name);
		sbBuilder.append("&version=" + getVersionCode());
		sbBuilder.append("&market=" + _market);
		return sbBuilder.toString();
	}
	
	/**
	 * Returns null on any error, and also when decodeStream cannot decode the data.
	 */
	private Bitmap getBitmap(String url) 
	{
		Bitmap bitmap = null;
		
		try 
		{
		    URL myurl = new URL(url);
		    HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
		    conn.setConnectTimeout(3000);
		    conn.setDoInput(true);
		    conn.setUseCaches(false);
		    conn.connect();
		    InputStream is = conn.getInputStream();
		    bitmap = BitmapFactory.decodeStream(is);
		    is.close();
		} catch (Exception e) 
		{
		    e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Logs only after setDebug(true), under a tag of LOG_TAG, a dash and _name.
	 */
	public void printLog(String msgString) 
	{
		if (DEBUG) {
			Log.w(LOG_TAG + "-" + _name, msgString);
		}
	}
	
	public void onStart() 
	{
		printLog("onStart ~~~");
	}
	
	public void onRestart() 
	{
		printLog("onRestart ~~~");
	}
	
	public void onResume() 
	{
		printLog("onResume ~~~");
	}
	
	public void onPause() 
	{
		printLog("onPause ~~~");
	}
	
	public void onStop() 
	{
		printLog("onStop ~~~");
	}
	
	public static Boolean getIsDestroyed() 
	{
		return _isDestroyed;
	}
	
	public static void systemExit() 
	{
		// Killing its own pid ends the whole app process.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public void onDestroy() 
	{
		_countShow = 0;
		_adsList.clear();
		_filterList.clear();
		printLog("onDestroy ~~~");
		// Set before the check so that a download still running ends the process itself once it
		// finishes or fails.
		_isDestroyed = true;
		
		if(!AdsShowActivity.getIsDownload())
		{
			systemExit();
		}
	}
}
