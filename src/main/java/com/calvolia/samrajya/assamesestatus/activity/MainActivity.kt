/*
 * Launch screen that initialises the StartApp and AdMob SDKs, stores a string from the native
 * library as AppConfig.apiBaseUrl, and sets AppConfig.secureToken before moving on. The token
 * comes from preferences when the stored date equals today's; otherwise it is read once from the
 * users node of Firebase Realtime Database and saved with today's date. Every path then meets at
 * launchOrAskPermissions, which either asks for the four listed permissions or calls launchSplash.
 * launchSplash waits 1.5 seconds, shows a StartApp ad, and opens MainHomeActivity once the ad is
 * hidden or not shown.
 */
package com.calvolia.samrajya.assamesestatus.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.MobileAds
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.calvolia.samrajya.assamesestatus.R
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import com.calvolia.samrajya.assamesestatus.utilsfile.AppPrefs
import com.startapp.android.publish.adsCommon.Ad
import com.startapp.android.publish.adsCommon.StartAppAd
import com.startapp.android.publish.adsCommon.StartAppSDK
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener
import java.text.SimpleDateFormat
import java.util.Date

class MainActivity : AppCompatActivity() {

    private var permissions: Array<String>? = null

    var context: Context? = null
    var prefHelper: AppPrefs? = null
    private var databaseRef: DatabaseReference? = null
    private var database: FirebaseDatabase? = null
    var currentDate: String? = null

    /**
     * Identifies this activity's permission request so onRequestPermissionsResult can tell its own
     * answer apart.
     */
    private val requestCode = 111

    companion object {

        // Used to load the 'native-lib' library on application startup.
        init {
            System.loadLibrary("native-lib")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // requestWindowFeature has to be called before setContentView, which is why the window is
        // set up first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        context = this
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false)
        StartAppAd.disableSplash()
        setContentView(R.layout.activity_main)
        // The native call needs the library loaded by the companion's init block, which runs when
        // the class is first used and so before this line.
        AppConfig.apiBaseUrl = stringFromJNI()

        MobileAds.initialize(this, AppConfig.admobAppId)
        prefHelper = AppPrefs.initialize(context!!)
        prefHelper?.loadPreferences()

        database = FirebaseDatabase.getInstance()
        databaseRef = database?.getReference("users")

        // checkPermissions requires every entry here to be granted, and the array must be set
        // before either launchOrAskPermissions path runs.
        permissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE", "android.permission.GET_TASKS")

        // Because the comparison is on this formatted text in the device's default time zone, the
        // token is refreshed at most once per calendar day.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy")
        val date = Date()
        currentDate = dateFormat.format(date)

        // With no stored date, the default is compared instead, so a first launch fetches the
        // token.
        val prevDate = prefHelper?.getString(AppPrefs.getCurrDateKey(), "01/01/2000")

        // Reuse the token stored today, otherwise fetch it from the database
        if (prevDate?.equals(currentDate)!!) {

            AppConfig.secureToken = prefHelper?.getString(AppPrefs.tokenKey, "tokan")!!

            launchOrAskPermissions()
        }
        else {
            fetchToken()
        }
    }

    private external fun stringFromJNI(): String

    /**
     * Reads the users node once; the listener is removed after the first result, so later database
     * changes are not seen.
     */
    private fun fetchToken() {

        databaseRef?.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The value's string form is cut to the characters from index 7 up to, but not
                // including, the last one. For a 20-character string this keeps indices 7 to 18,
                // which is 12 characters; a string shorter than 8 puts the end before the start
                // and subSequence throws. The same cut is computed again for the saved copy.
                AppConfig.secureToken = dataSnapshot.getValue().toString().subSequence(7, dataSnapshot.getValue().toString().length - 1).toString()
                prefHelper?.putString(AppPrefs.tokenKey, dataSnapshot.getValue().toString().subSequence(7, dataSnapshot.getValue().toString().length - 1).toString())
                // The date is saved after the token, so a stored date of today means this path
                // also stored a token.
                prefHelper?.putString(AppPrefs.getCurrDateKey(), currentDate!!)

                launchOrAskPermissions()
            }

            // A cancelled read saves no date, so the next launch reads again; this one goes on
            // to the home screen all the same.
            override fun onCancelled(error: DatabaseError) {
                launchOrAskPermissions()
            }
        })
    }

    /**
     * Goes on to the splash when every permission is granted, else asks for them; the answer
     * arrives in onRequestPermissionsResult.
     */
    private fun launchOrAskPermissions() {
        if (checkPermissions())
            launchSplash()
        else
            ActivityCompat.requestPermissions(this, permissions!!, requestCode)
    }

    /**
     * Returns false at the first permission not granted, and launchOrAskPermissions then requests
     * the whole array, including entries already granted.
     */
    private fun checkPermissions(): Boolean {

        for (permission in permissions!!) {

            val result = ContextCompat.checkSelfPermission(this, permission)

            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        return true
    }

    private fun launchSplash() {

        // The Handler is created on the main thread, so after 1500 ms the ad and the screen change
        // run on the UI thread.
        val handler = Handler()
        handler.postDelayed({
            val startAppAd = StartAppAd(context)
            startAppAd?.showAd(object : AdDisplayListener{

                // Both adHidden and adNotDisplayed open MainHomeActivity and finish this screen,
                // so the user moves on whether or not an ad appeared; clicks and display need no
                // action.
                override fun adHidden(ad: Ad?) {
                    val mainIntent = Intent(this@MainActivity, MainHomeActivity::class.java)
                    startActivity(mainIntent)
                    finish()
                }

                override fun adClicked(ad: Ad?) {

                }

                override fun adDisplayed(ad: Ad?) {

                }

                override fun adNotDisplayed(ad: Ad?) {
                    val mainIntent = Intent(this@MainActivity, MainHomeActivity::class.java)
                    startActivity(mainIntent)
                    finish()
                }
            })
        }, 1500)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Any answer to this request, granted or not, leads to launchSplash; grantResults is not
        // read.
        if (requestCode == this.requestCode) {
            launchSplash()
        }
    }

    /**
     * Left empty so the back key does nothing while the token, permission and ad steps run.
     */
    override fun onBackPressed() {
    }
}
