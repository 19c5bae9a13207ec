package com.seldarex.unrar3;

import com.google.android.gms.ads.AdListener;

/**
 * Ad event listener for the service's interstitial ad.
 */
class AdClosedListener extends AdListener {

	/**
	 * Kept so each ad event reads the service's current interstitialAd field.
	 */
	final SimpleUnrarService service;

	AdClosedListener(SimpleUnrarService service) {
		this.service = service;
	}

	@Override
	public void onAdLoaded() {
		if (service.interstitialAd.isLoaded()) {
			service.interstitialAd.show();
		}
	}
}
