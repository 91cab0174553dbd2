/*
 * Stand-in for the MobileCore ad SDK, an ad service that is not rebuilt here. See MobileCore.
 */
package com.ironsource.mobilcore;

public interface AdUnitEventListener {

	public enum EVENT_TYPE {
		AD_UNIT_READY
	}

	public void onAdUnitEvent(MobileCore.AD_UNITS adUnit, EVENT_TYPE eventType);
}
