/*
 * Full-screen activity that shows one ad picked by AdsShow and reacts to taps. The close button
 * and Back report onClosed. Tapping the image first opens the ad's app if it is installed, or an
 * APK already downloaded; otherwise "apk" ads download on a background thread into the app's
 * external files folder and go to the installer, and other types open linkUrl. The static
 * _listener comes from AdsShow.showAD, and the static _isDownload tells AdsShow.onDestroy not to
 * end the process yet.
 */
package com.talveto.component.plugin.show;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdsShowActivity extends Activity
{
	private static AdsShowListener _listener  = null;
	/**
	 * True while an APK is being written; AdsShow.onDestroy reads it.
	 */
	private static Boolean _isDownload 	  = false;
	private ImageView _imgView = null;
	private TextView  _txtView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.ads_show_layout);
		
		// With no ad available getAdsInfo returns null and initImage throws, so the listener gets
		// onFailed here and the activity closes.
		try {
			initButton();
			initImage();
		} catch (Exception e) 
		{
			AdsShow.getInstance().printLog("init ads activity failed.");
			_listener.onFailed("init image error");
			finish();
			e.printStackTrace();
		}	
	}
	
	public void finish() 
	{
	    super.finish();
	    // Called after super.finish so the exit uses the same scale animations.
	    overridePendingTransition(R.anim.scale_in, R.anim.scale_out);
	}
	
	private void initButton() 
	{
		ImageButton imgBtn = findViewById(R.id.imageButton1);
		// 0xffffff has zero alpha, so the button background is fully transparent.
		imgBtn.setBackgroundColor(0xffffff);
		
		imgBtn.setOnClickListener(new View.OnClickListener() 
	   	{
		    @Override
		    public void onClick(View v) 
		    {
		    	close();
		    }
	    });
	}
	
	private void initText(final AdsShowInfo info)
	{
		_txtView = findViewById(R.id.textTip);
		// The tip is set only for a positive reward; otherwise the layout's text stays.
		if (info.reward > 0)
		{
			String tipString = info.rewardTip;
	        _txtView.setText(tipString);
		}
	}
	
	private void initImage() 
	{
		_imgView = findViewById(R.id.imageView2);
		final AdsShowInfo info = AdsShow.getInstance().getAdsInfo();
		Bitmap bmp = info.bitmap;
		_imgView.setImageBitmap(bmp);
		
		initText(info);
	
		_imgView.setOnClickListener(new View.OnClickListener() 
	   	{
		    @Override
		    public void onClick(View v) 
		    {
		    	Log.w("TAG", "click iamge");
		    	// preHandle returns true when it already opened the app or a cached APK, so
		    	// nothing else happens.
		    	if (!preHandle(info)) 
				{
			    	if (info.type.equals("apk")) 
			    	{
			    		Toast.makeText(AdsShowActivity.this, "开始为您下载",  Toast.LENGTH_SHORT).show();
			    		try {
			    		// Downloading stays off the main thread; onDownloaded fires before the
			    		// download starts.
			    		Thread thread = new Thread(new Runnable()
			    		{
							@Override
							public void run() 
							{
								_listener.onDownloaded();
								downloadFile(info);						
							}
			    		});
			    		thread.start();
			    		} catch (Exception e) 
			    		{
							e.printStackTrace();
						}
					}else
					{
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setData(Uri.parse(info.linkUrl));
						startActivity(intent);
						
						_listener.onClicked();
					}
				}
		    }
	    });
	}
	
	private void close() 
	{
		_listener.onClosed();
		finish();
	}
	
	/**
	 * If launching the installed app throws, the result stays false and the click goes on to the
	 * download or link path.
	 */
	private Boolean preHandle(AdsShowInfo info)
	{
		Boolean isHandled = false;
		if (AdsShow.getInstance().isPkgInstalled(info.pkgName)) 
		{
			PackageManager packageManager = getPackageManager();
			Intent intent;
				
			try 
			{
				intent = packageManager.getLaunchIntentForPackage(info.pkgName);
				startActivity(intent);
				
				_listener.onHandled("open");
				
				isHandled = true;
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}else
		{
			String fileName = info.pkgName + ".apk";
			// Same path that downloadFile renames a finished download to.
			File tmpFile = new File(getExternalFilesDir(null), "download/" + fileName);
			if(tmpFile.exists())
			{
				openFile(tmpFile);
				_listener.onHandled("install");
				isHandled = true;
			}
		}
		
		return isHandled;
	}
	
	private void downloadFile(AdsShowInfo info) 
	{
		String fileName = info.pkgName + ".apk";
		
		File downloadDir = new File(getExternalFilesDir(null), "download");
		if(!downloadDir.exists()) 
		{
			downloadDir.mkdir();
		}
		final File newFile = new File(downloadDir, fileName);
		// Data goes to the .part file and is renamed only after it is complete, so preHandle never
		// opens a partial APK.
		final File partFile = new File(downloadDir, fileName + ".part");
		 
		try
		{
			URL url = new URL(info.linkUrl);
			
			try 
			{
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.connect();
				
				InputStream isStream = conn.getInputStream();
				FileOutputStream foStream = new FileOutputStream(partFile);
				byte buf [] = new byte[256];
				double count = 0;
				// Responses of 400 or above throw before anything is written, and only this branch
				// sets _isDownload.
				if (conn.getResponseCode() < 400) 
				{
					_isDownload = true;
					do
					{
						// Reads 256-byte chunks until read returns -1 or 0.
						if (count <= 100 && isStream != null) 
						{
							int numRead = isStream.read(buf);
							if (numRead <= 0) 
							{
								break;
							}
							foStream.write(buf, 0 , numRead);
						} else 
						{
							break;
						}
					
					}while(true);
				} else 
				{
					Log.i(AdsShow.LOG_TAG, "time exceed.");
					throw new IOException("download failed: " + conn.getResponseCode());
				}
				
				conn.disconnect();
				foStream.close();
				isStream.close();
				// getContentLength returns -1 when the length is unknown, so this check fires only
				// for a known length above the file size.
				if (conn.getContentLength() > partFile.length())
				{
					throw new IOException("download cut short");
				}
				partFile.renameTo(newFile);
				openFile(newFile);
			} catch (IOException e)
			{
				e.printStackTrace();
				// If AdsShow was destroyed while the download ran, nothing else will end the
				// process, so it is done here.
				if (_isDownload && AdsShow.getIsDestroyed())
				{
					AdsShow.systemExit();
				}
				_isDownload = false;
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Hands the APK to the package installer, then ends the process if the host was destroyed
	 * during the download, and clears _isDownload.
	 */
	private void openFile(File file) 
	{
		AdsShow.getInstance().printLog("download file finish.");
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
       
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);	
		
		if (_isDownload && AdsShow.getIsDestroyed())
		{
			AdsShow.systemExit();
		}

		_isDownload = false;
	}
	
	@Override
	public void onBackPressed() 
	{
		close();
	}
	
	public static Boolean getIsDownload() 
	{
		return _isDownload;
	}
	
	/**
	 * Must be called before the activity starts; AdsShow.showAD does so.
	 */
	public static void setListener(AdsShowListener listener) 
	{
		_listener = listener;
	}
}
