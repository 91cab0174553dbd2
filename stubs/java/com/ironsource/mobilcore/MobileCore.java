/*
 * Stand-in for the MobileCore ad SDK, an ad service that is not rebuilt here. It shows no ad:
 * a listener set after init() hears AD_UNIT_READY once for each unit given to init(), an
 * interstitial is confirmed at once, and the other calls do nothing.
 */
package com.ironsource.mobilcore;

import android.app.Activity;

public class MobileCore {

	public enum LOG_TYPE {
		DEBUG
	}

	public enum AD_UNITS {
		INTERSTITIAL, STICKEEZ
	}

	public enum AD_UNIT_SHOW_TRIGGER {
		APP_START
	}

	public enum EStickeezPosition {
		BOTTOM_LEFT, BOTTOM_RIGHT
	}

	private static AD_UNITS[] initialized = new AD_UNITS[0];

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
		initialized = adUnits;
	}

	public static void setAdUnitEventListener(AdUnitEventListener listener) {
		for (AD_UNITS adUnit : initialized) {
			listener.onAdUnitEvent(adUnit, AdUnitEventListener.EVENT_TYPE.AD_UNIT_READY);
		}
	}

	public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger, CallbackResponse callback) {
		callback.onConfirmation(CallbackResponse.TYPE.AD_NOT_SHOWN);
	}

	public static void showInterstitial(Activity activity, CallbackResponse callback) {
		showInterstitial(activity, null, callback);
	}

	public static void setStickeezPosition(EStickeezPosition position) {
	}

	public static void showStickee(Activity activity) {
	}

	public static void refreshOffers() {
	}
}
