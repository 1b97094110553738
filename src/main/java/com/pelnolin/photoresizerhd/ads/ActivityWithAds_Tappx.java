/*
 * Base activity that shows a Tappx banner in the adParent layout and a Tappx interstitial, both
 * only when adsEnabled is true. Both use the adUnitId field and listeners bound to this activity,
 * and the lifecycle overrides pass pause, resume and destroy on to the banner.
 */
package com.pelnolin.photoresizerhd.ads;

import android.app.Activity;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.pelnolin.photoresizerhd.R;
import com.tappx.TAPPXAdBanner;
import com.tappx.TAPPXAdInterstitial;

public class ActivityWithAds_Tappx extends Activity {
    private final String adUnitId = "/000000000/Pub-00000-Android-0000";

	private PublisherAdView bannerView = null;
    private PublisherInterstitialAd interstitialAd = null;

	private boolean bannerRequested = false;
    private boolean adsEnabled = false;

	/**
	 * The request flag is set before the enabled check, so only the first call can configure a
	 * banner, even if ads were disabled at that time.
	 */
	public void showBanner(String yourAdIDHere) {
		if ( bannerRequested == true )
			return;
		bannerRequested = true;
		if ( adsEnabled == false )
			return;

		bannerView = TAPPXAdBanner.ConfigureAndShowInLinearLayout(
				this,
				R.id.adParent,
				bannerView,
				adUnitId,
				0,
				false,
				new BannerAdListener(this));
	}

	public void loadInterstitial(String yourAdInterstitialIDHere) {
		if ( adsEnabled == false )
			return;
		interstitialAd = TAPPXAdInterstitial.Configure(
				this,
				adUnitId,
				new InterstitialAdListener(this)
		);
	}

	boolean interstitialReady = false;
	/**
	 * Returns true only when the interstitial is flagged ready and has been configured; otherwise
	 * nothing is shown and the caller gets false.
	 */
	public boolean showInterstitial() {
		if ( interstitialReady && interstitialAd != null ) {
			TAPPXAdInterstitial.Show(interstitialAd);
			return true;
		} else {
			return false;
		}
	}

	public void onInterstitialDismissed() {	}

	@Override
	protected void onDestroy() {
		if ( adsEnabled )
			TAPPXAdBanner.Destroy(bannerView);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if ( adsEnabled )
			TAPPXAdBanner.Pause(bannerView);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if ( adsEnabled )
			TAPPXAdBanner.Resume(bannerView);
	}
}
