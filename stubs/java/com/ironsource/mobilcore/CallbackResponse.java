/*
 * Stand-in for the MobileCore ad SDK, an ad service that is not rebuilt here. See MobileCore.
 */
package com.ironsource.mobilcore;

public interface CallbackResponse {

	public enum TYPE {
		AD_NOT_SHOWN
	}

	public void onConfirmation(TYPE type);
}
