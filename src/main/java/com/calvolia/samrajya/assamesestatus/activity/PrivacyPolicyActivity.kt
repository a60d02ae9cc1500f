/*
 * Shows the privacy policy page in a WebView, with a back button and a banner ad. When a network
 * is available, onCreate also adds a Facebook banner and swaps in an AdMob banner if the Facebook
 * one fails to load. onDestroy releases the Facebook banner.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.google.android.gms.ads.AdRequest
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig

class PrivacyPolicyActivity : AppCompatActivity(), View.OnClickListener {
	private var backButton: RelativeLayout? = null
	var adContainer: RelativeLayout? = null
		private set
	private var webView: WebView? = null
	private var bannerAdView: AdView? = null

	/**
	 * Only the back button is registered with this listener, and it hands off to the normal back
	 * handling.
	 */
	override fun onClick(v: View?) {
		if (v?.id == R.id.btnBack) {
			onBackPressed()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_privacy_policy)

		backButton = findViewById<RelativeLayout>(R.id.btnBack)
		adContainer = findViewById<RelativeLayout>(R.id.layoutAdv)
		webView = findViewById<WebView>(R.id.webview1)
		val progressBar = findViewById<ProgressBar>(R.id.progressSocial)

		// A background colour of 0 is transparent, so the layout behind shows through until the
		// page draws.
		webView?.setBackgroundColor(0)
		webView?.loadUrl("http://admin.statusapps.example/privacy/assamesevs/index.php")

		val config = AppConfig.instance
		bannerAdView = AdView(this, config.fbBannerId, AdSize.BANNER_HEIGHT_50)

		// When offline, no banner is added and the container keeps its layout contents.
		if (config.isNetworkAvailable(this)) {
			adContainer?.removeAllViews()
			adContainer?.addView(bannerAdView)
			// Falls back to an AdMob banner when the Facebook banner fails
			val listener: AdListener = object : AdListener {
				// Drops the failed Facebook banner and loads an AdMob banner in the same
				// container.
				override fun onError(ad: Ad, adError: AdError) {
					adContainer?.removeAllViews()
					val admobBanner = com.google.android.gms.ads.AdView(this@PrivacyPolicyActivity)
					admobBanner.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
					admobBanner.setAdUnitId(AppConfig.instance.admobBannerId)
					adContainer?.addView(admobBanner)
					admobBanner.loadAd(AdRequest.Builder().build())
				}

				override fun onAdClicked(ad: Ad) {
				}

				override fun onAdLoaded(ad: Ad) {
				}

				override fun onLoggingImpression(ad: Ad) {
				}
			}
			bannerAdView?.loadAd(bannerAdView?.buildLoadAdConfig()?.withAdListener(listener)?.build())
		}

		backButton?.setOnClickListener(this)
	}

	/**
	 * Releases the Facebook banner before the activity is destroyed.
	 */
	override fun onDestroy() {
		if (bannerAdView != null) {
			bannerAdView?.destroy()
		}
		super.onDestroy()
	}
}
