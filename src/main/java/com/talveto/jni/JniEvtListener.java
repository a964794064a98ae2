/*
 * Receives one named native event, its string parameters and a runnable for the answer.
 */
package com.talveto.jni;

import java.util.HashMap;

public interface JniEvtListener
{
	void onCppInvoked(String evtName, HashMap<String, String> param, JniRunnable run);
}
