package com.google.ads;

import android.app.Activity;

/** Stand-in for the ad service's full-screen ad: it loads and shows nothing. */
public class InterstitialAd implements Ad {
	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void show() {
	}
}
