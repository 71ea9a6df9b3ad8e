// Stand-in for Google's full-screen mobile ad, which is not served here: it loads no ad and never shows.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public boolean isLoaded() {
		// Fixed at false; the real one turns true once an ad has loaded.
		return false;
	}

	public void show() {
	}
}
