/*
 * Turns a CurlConnection GET into a call to the caller's E_AsyncTaskCompleteListener, with an
 * indeterminate ProgressDialog covering the request. onPreExecute opens the dialog after the
 * superclass step. onPostExecute dismisses it before passing the result to the superclass, so the
 * dialog is already gone when the result moves on.
 */
package com.welvatro.lib.async;

import android.app.ProgressDialog;
import android.content.Context;

import com.welvatro.lib.curl.CurlConnection;
import com.welvatro.lib.curl.CurlListener;

/**
 * GET of a url through CurlConnection. The body, or "" when the request fails, goes to the
 * listener; a progress dialog with the message shows meanwhile unless it is turned off.
 */
public class E_HttpGetter extends CurlConnection {
	
	private Context context;
	private String progressMessage;
	private boolean showProgress = true;
	private ProgressDialog progressDialog;
	
	public E_HttpGetter(Context context, final E_AsyncTaskCompleteListener<String> listener, String progressMessage) {
		// The null third argument means no form pairs are sent. CurlConnectionTest passes its form
		// list in this position.
		super(CURL_GET, new CurlListener() {
			@Override
			public void callback(String result) {
				listener.onTaskComplete(result);
			}
		}, null);
		this.context = context;
		this.progressMessage = progressMessage;
	}
	
	/**
	 * Only onPreExecute reads this, so it has no effect unless it is set before the task is
	 * executed.
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			// The dialog has no title and is indeterminate (last argument true). The reference is
			// kept so that onPostExecute can dismiss it.
			progressDialog = ProgressDialog.show(context, null, progressMessage, true);
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		// This is null when showProgress was false at onPreExecute, because then no dialog was
		// created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onPostExecute(result);
	}

}
