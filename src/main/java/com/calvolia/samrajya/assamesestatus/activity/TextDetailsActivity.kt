/*
 * Shows a swipeable pager of text entries from AppConfig.instance.categories, starting at the
 * index passed in the "pos" extra, and lets the user copy the entry on screen or share it.
 * onPageSelected keeps currentPosition in step with the pager. Every button action reads the label
 * at that index, so it must stay a valid index into the same list the adapter was built from. The
 * page selection also hides the button row for entries whose own position field is 2. When the
 * network is available, a Facebook banner is loaded into advLayout, with an AdMob banner swapped
 * in if that load fails.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdView
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig

import app.feed.adapter.TextPagerAdapter

class TextDetailsActivity : AppCompatActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {


    /**
     * Built over the same categories list that onClick indexes with currentPosition.
     */
    private var adapter: TextPagerAdapter? = null

    /**
     * Index of the page on screen; it starts at startPosition and is then changed only by
     * onPageSelected.
     */
    private var currentPosition: Int = 0
    private var startPosition: Int = 0
    private var viewPager: ViewPager? = null
    private var moreButton: ImageView? = null

    private var advLayout: LinearLayout? = null
    private var buttonLayout: LinearLayout? = null

    private var copyButton: ImageView? = null
    private var whatsappButton: ImageView? = null
    private var instaButton: ImageView? = null
    private var facebookButton: ImageView? = null
    /**
     * Assigned at the top of onCreate, before the adapter is built with it.
     */
    private lateinit var context: Context

    private var adView: AdView? = null

    /**
     * Lets the anonymous ad listener reach the banner container from inside its own object.
     */
    fun getAdvLayout(): LinearLayout? {
        return advLayout
    }

    /**
     * Closes the screen outright; openSearch also goes through here.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_details)

        context = this
        // With no "pos" extra the pager opens on the first entry, index 0.
        startPosition = intent.getIntExtra("pos", 0)
        currentPosition = startPosition

        copyButton = findViewById(R.id.btnCopy)
        whatsappButton = findViewById(R.id.btnWhatsapp)
        instaButton = findViewById(R.id.btnInsta)
        facebookButton = findViewById(R.id.btnFb)
        moreButton = findViewById(R.id.btnMore)

        buttonLayout = findViewById(R.id.layoutButton)
        advLayout = findViewById(R.id.layoutAdv)

        viewPager = findViewById(R.id.pager)
        adapter =
            TextPagerAdapter(context, AppConfig.instance.categories)
        viewPager?.setAdapter(adapter)
        // The page change listener is added only after this call, so the initial selection does
        // not reach onPageSelected. The button row for the first page keeps whatever visibility
        // the layout gives it.
        viewPager?.setCurrentItem(startPosition)
        viewPager?.addOnPageChangeListener(this)

        copyButton?.setOnClickListener(this)
        whatsappButton?.setOnClickListener(this)
        instaButton?.setOnClickListener(this)
        facebookButton?.setOnClickListener(this)
        moreButton?.setOnClickListener(this)

        // The Facebook banner is created even without a network, but it is attached and loaded
        // only inside the check below. onDestroy destroys it in both cases.
        adView = com.facebook.ads.AdView(
            this,
            AppConfig.instance.fbBannerId,
            com.facebook.ads.AdSize.BANNER_HEIGHT_50
        )
        // The comparison with true makes a null result count the same as false. In that case no ad
        // is requested, and advLayout keeps its layout content.
        if (AppConfig.instance.isNetworkAvailable(this) == true) {
            // Clears the container so it holds only this banner.
            advLayout?.removeAllViews()
            advLayout?.addView(adView)
            val adListener: AdListener = object : AdListener {
                // The AdMob view built here is a local and is not stored in adView, so onDestroy
                // releases only the Facebook banner.
                override fun onError(ad: Ad, adError: AdError) {
                    // Ad error callback: fall back to an AdMob banner
                    val mAdView = getAdvLayout()
                    mAdView?.removeAllViews()
                    val adView = com.google.android.gms.ads.AdView(this@TextDetailsActivity)
                    // AdMob needs both the size and the unit id set before loadAd is called.
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER)
                    adView.setAdUnitId(AppConfig.instance.admobBannerId)
                    getAdvLayout()?.addView(adView)
                    val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
                    adView.loadAd(adRequest)

                }

                override fun onAdLoaded(ad: Ad) {
                    // Ad loaded callback
                }

                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Ad impression logged callback
                }
            }
            // Load ad into Ad View
            adView?.loadAd(
                adView?.buildLoadAdConfig()
                    ?.withAdListener(adListener)?.build()
            )

        }

    }

    /**
     * Its signature has the single View parameter that an android:onClick handler in a layout
     * takes. It simply closes the screen.
     */
    fun openSearch(v: View) {
        onBackPressed()
    }


    override fun onDestroy() {
        // The banner is destroyed before the superclass teardown runs.
        adView?.destroy()
        super.onDestroy()
    }

    override fun onClick(v: View?) {

        // A null view or an id not listed here does nothing.
        when (v?.id) {
            R.id.btnCopy -> {

                // If the clipboard service comes back null, the copy is skipped but the toast is
                // still shown.
                val clipboard =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                val clip = ClipData.newPlainText(
                    "text",
                    AppConfig.instance.categories[currentPosition].label
                )
                clipboard?.setPrimaryClip(clip)
                Toast.makeText(this, "Text Copied", Toast.LENGTH_SHORT).show()

            }

            // setPackage limits the send to that one app. If the app is not installed,
            // startActivity throws ActivityNotFoundException, and the code turns that into a
            // toast. The Instagram and Facebook branches below follow the same pattern.
            R.id.btnWhatsapp -> {
                val intent1 = Intent()
                intent1.action = Intent.ACTION_SEND
                intent1.setPackage("com.whatsapp")
                intent1.type = "text/plain"
                intent1.putExtra(Intent.EXTRA_TEXT, AppConfig.instance.categories[currentPosition].label)
                try {
                    startActivity(intent1)
                } catch (ex: android.content.ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Whatsapp have not been installed.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            R.id.btnInsta -> {
                val intent2 = Intent()
                intent2.action = Intent.ACTION_SEND
                intent2.setPackage("com.instagram.android")
                intent2.putExtra(Intent.EXTRA_TEXT,AppConfig.instance.categories[currentPosition].label)
                intent2.type = "text/plain"
                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(intent2)
                } catch (e: android.content.ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Instagram Not Installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            R.id.btnFb -> {
                val intent3 =
                    Intent(Intent.ACTION_SEND)
                intent3.action = Intent.ACTION_SEND
                intent3.setPackage("com.facebook.katana")
                intent3.putExtra(Intent.EXTRA_TEXT, AppConfig.instance.categories[currentPosition].label)
                intent3.type = "text/plain"
                intent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    startActivity(intent3)
                } catch (ex: android.content.ActivityNotFoundException) {
                    Toast.makeText(
                        applicationContext,
                        "Facebook Not Installed",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Without a fixed package, the system chooser lets the user pick any app that accepts
            // plain text.
            R.id.btnMore -> {
                val textIntent = Intent()
                textIntent.action = Intent.ACTION_SEND
                textIntent.type = "text/plain"
                textIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.instance.categories[currentPosition].label)

                startActivity(Intent.createChooser(textIntent, "Share Text"))
            }
        }

    }

    /**
     * Only the final page selection matters here, so scroll progress is ignored.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        //listener
    }

    override fun onPageScrollStateChanged(state: Int) {
        //listener
    }

    /**
     * Example: an entry whose position field is 2 hides the button row. An entry with 0, 1 or 3
     * shows it again. This field belongs to the entry and is separate from the pager index.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
        if(AppConfig.instance.categories[currentPosition].position == 2){
            buttonLayout?.visibility = LinearLayout.GONE
        }else{
            buttonLayout?.visibility = LinearLayout.VISIBLE
        }
    }

}
