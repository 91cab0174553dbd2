/*
 * Adapts CurlConnection's CurlListener to the app's AsyncCallback. The result string goes to
 * onAsyncTaskFinished, and no form pairs are passed.
 */
package com.welvatro.threepm.async;

import com.welvatro.lib.curl.CurlConnection;
import com.welvatro.lib.curl.CurlListener;

/**
 * GET of a url; the body, or "" when the request fails, goes to the callback.
 */
public class HttpAsync extends CurlConnection {

	public HttpAsync(final AsyncCallback callback) {
		super(CURL_GET, new CurlListener() {
			@Override
			public void callback(String result) {
				callback.onAsyncTaskFinished(result);
			}
		}, null);
	}
}
