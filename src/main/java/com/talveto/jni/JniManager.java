/*
 * Keeps one static table from event name to listener, filled by registEvt. onCppInvoked looks the
 * event up, copies the top-level keys of the JSON object string into a string map, and passes that
 * map and the caller's runnable to the listener, which answers through it.
 */
package com.talveto.jni;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/** The bridge the game's native code calls: routes each event to the listener registered for it. */
public class JniManager
{
	private static String LOG_TAG = "JniManager";
	/**
	 * Shared by every caller and never cleared, so a registration lasts for the whole process.
	 */
	private static HashMap<String, JniEvtListener> _listeners = new HashMap<String, JniEvtListener>();
	
	public static void registEvt(String evtName, JniEvtListener listener)
	{
		// Registering a name again replaces the earlier listener.
		_listeners.put(evtName, listener);
	}
	
	public static void onCppInvoked(String evtName, String param, JniRunnable run)
	{
		JniEvtListener listener = _listeners.get(evtName);
		// An unknown event is only logged, and its runnable is not called.
		if (listener == null)
		{
			Log.w(LOG_TAG, "no listener for " + evtName);
			return;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// If the JSON cannot be parsed, the exception is caught below and the listener still
			// runs with the keys copied so far, possibly none.
			JSONObject jsonObject = new JSONObject(param);
			for (Iterator<String> keys = jsonObject.keys(); keys.hasNext();)
			{
				String key = keys.next();
				// For example, {"codeIdx":"5"} gives a map holding codeIdx to 5.
				map.put(key, jsonObject.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onCppInvoked(evtName, map, run);
	}
}
