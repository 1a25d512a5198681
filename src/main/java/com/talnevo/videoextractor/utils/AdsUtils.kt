/*
 * Loads AdMob ads for users whose stored purchase status allows them: either a banner placed into
 * a given container, or an interstitial that shows itself as soon as it finishes loading. Both
 * paths read the status through PrefHelper and take their ad unit ids from the two fields filled
 * from FirebaseConfig.
 */
package com.talnevo.videoextractor.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

object AdsUtils {

    /**
     * These are read once, when the object is first accessed, so the ad unit ids stay fixed for
     * the life of the process.
     */
    val banner: String = FirebaseConfig.getInstance().config.getString("banner")
    val full: String = FirebaseConfig.getInstance().config.getString("full")

    fun loadAdmobBannerTo(
        context: Context, container: ViewGroup,
        size: AdSize = AdSize.BANNER,
    ): AdView {
        val adView = AdView(context)
        // Ads run when the status is null, which happens only if preferences are unavailable, or
        // when it equals NOT_BILLING. A key that was never written returns the default empty
        // string, which matches neither case, so no ad loads.
        if (PrefHelper.getInstance(context).getString(PrefHelper.STATUS_PURCHASE, "") == null
            || PrefHelper.getInstance(context)
                .getString(PrefHelper.STATUS_PURCHASE, "") == PrefHelper.NOT_BILLING
        ) {
            adView.setAdSize(size)
            adView.adUnitId = banner
            adView.adListener = object : AdListener() {
                override fun onAdLoaded() {}
                override fun onAdClosed() {}
                override fun onAdFailedToLoad(error: Int) {
                    super.onAdFailedToLoad(error)
                    // Hides the whole container on failure, so the space kept for the banner
                    // collapses.
                    container.visibility = View.GONE
                }

                override fun onAdOpened() {}
                override fun onAdLeftApplication() {}
            }
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            container.addView(adView)
        }
        // The AdView is returned even when the status check skipped it. In that case it has no ad
        // unit, was never loaded and is not attached to the container.
        return adView
    }

    fun showAdmobInterstitialAd(context: Context) {
        if (PrefHelper.getInstance(context).getString(PrefHelper.STATUS_PURCHASE, "") == null
            || PrefHelper.getInstance(context)
                .getString(PrefHelper.STATUS_PURCHASE, "") == PrefHelper.NOT_BILLING
        ) {
            // A new interstitial is built on every call, and onAdLoaded shows it, so callers never
            // call show themselves.
            val ad = InterstitialAd(context)
            ad.adUnitId = full
            ad.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    ad.show()
                }

                override fun onAdFailedToLoad(error: Int) {
                    super.onAdFailedToLoad(error)
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }
            }
            val adRequest = AdRequest.Builder().build()
            ad.loadAd(adRequest)
        }
    }


}
