/*
 * Receives the response text from CurlConnection once the request completes.
 */
package com.welvatro.lib.curl;

public interface CurlListener {
	public void callback(String result);
}
