package com.seldarex.unrar3;

import com.google.android.gms.ads.a_2;

/**
 * Ad event listener for the service's interstitial ad.
 */
class AdClosedListener extends a_2 {

	/**
	 * Kept so each ad event reads the service's current interstitialAd field.
	 */
	final SimpleUnrarService service;

	AdClosedListener(SimpleUnrarService service) {
		this.service = service;
	}

	@Override
	public void a() {
		// Calls b() on the interstitial only when its a() reports true.
		if (service.interstitialAd.a()) {
			service.interstitialAd.b();
		}
	}
}
