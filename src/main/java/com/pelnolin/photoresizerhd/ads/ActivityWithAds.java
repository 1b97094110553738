/*
 * Base activity that forwards lifecycle events to its banner AdView when one is set: the ad is
 * paused before the activity pauses, resumed after the activity resumes, and destroyed before the
 * activity is destroyed.
 */
package com.pelnolin.photoresizerhd.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdView;
import com.pelnolin.photoresizerhd.R;

public class ActivityWithAds extends Activity {
	public static String adUnitIdTop = "=-0000000000000000/0000000001";
	public static String adUnitIdBottom = "=-0000000000000000/0000000002";
	public static String adUnitIdInterstitial = "=-0000000000000000/0000000003";
	public static String adUnitIdRectangle = "=-0000000000000000/0000000004";

	/**
	 * Stays null until assigned, and each lifecycle override skips the ad while it is null.
	 */
	private AdView adView;
	private boolean adsEnabled = false;
	private int adContainerId = R.id.adParent;

	@Override
	protected void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Pause the AdView.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Resume the AdView.
		if (adView != null) {
			adView.resume();
		}
	}
}
