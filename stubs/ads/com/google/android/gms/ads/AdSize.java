// Stand-in for Google's mobile ads sizes, which are not served here.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Has no width or height here, unlike the real 320x50 banner.
	 */
	public static final AdSize BANNER = new AdSize();
}
