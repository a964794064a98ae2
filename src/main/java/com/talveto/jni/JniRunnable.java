package com.talveto.jni;

/** Handed in by the native caller: the listener answers it through run. */
public interface JniRunnable
{
	/**
	 * result is the status the pay channel reports for the last pay event.
	 */
	void run(String result);
}
