/*
 * Contract for code that must receive a JSON string when an asynchronous task finishes.
 */
package com.welvatro.threepm.async;

public interface AsyncCallback {
	public void onAsyncTaskFinished(String json);
}
