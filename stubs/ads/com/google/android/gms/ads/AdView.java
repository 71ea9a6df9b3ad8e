// Stand-in for Google's mobile ads banner, which is not served here: an empty view that loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A plain View here, where the real AdView is a ViewGroup that holds the ad.
 */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	/** No ad loads, so the banner takes no room. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
