/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. initialize must run
 * first: it stores the context, opens the file, takes a single editor and creates the instance.
 * Later calls to initialize return that same instance. The put methods write through the shared
 * editor and commit at once, and the get methods read the stored prefs, so both depend on
 * initialize having run. loadPreferences copies the rate-us count, the rate-us flag and the
 * first-launch count into companion fields, which their getters then return.
 */
package com.calvolia.samrajya.assamesestatus.utilsfile

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

class AppPrefs {
    companion object {
        private val prefsName = "VIDEOSTATUS"
        var registrationStatusKey = "RegistrationStatus"
        private var rateusCountKey = "RateusCount"
        private var isRateusKey = "isRateus"
        var fcmTokenKey = "fcmToken"
        private var currDateKey = "currDate"
        var tokenKey = "tokan"

        private var firstLaunchKey = "first"
        private var appContext: Context? = null
        private var rateusCount = 0
        private var rateusFlag: Boolean? = false
        private var firstLaunchCount = 0

        /**
         * One editor serves every put; because each put commits right after writing, every change
         * is saved on its own, synchronously on the calling thread.
         */
        @SuppressLint("CommitPrefEdits")
        private var editor: SharedPreferences.Editor? = null
        private  var instance: AppPrefs? = null

        fun getInstance(): AppPrefs? {
            return instance
        }

        private var prefs: SharedPreferences? = null
        fun getPrefs(): SharedPreferences? {
            return prefs
        }

        fun setPrefs(prefs: SharedPreferences?) {
            Companion.prefs = prefs
        }

        fun setEditor(editor: SharedPreferences.Editor?) {
            Companion.editor = editor
        }

        fun getPrefsName(): String {
            return prefsName
        }



        fun getRateusCountKey(): String {
            return rateusCountKey
        }

        fun getIsRateusKey(): String {
            return isRateusKey
        }

        /**
         * Returns the key name held in tokenKey, not a value read from the preferences.
         */
        val token: String
            get() = tokenKey


        fun getCurrDateKey(): String {
            return currDateKey
        }

        fun getAppContext(): Context? {
            return appContext
        }

        fun setAppContext(applicationContext: Context?) {
            Companion.appContext = applicationContext
        }

        fun getFirstLaunchKey(): String {
            return firstLaunchKey
        }

 

 

        fun getRateusFlag(): Boolean? {
            return rateusFlag
        }

        fun getRateusCount(): Int {
            return rateusCount
        }

        fun getFirstLaunchCount(): Int {
            return firstLaunchCount
        }

        fun initialize(context: Context): AppPrefs {
            // Only the first call stores a context and opens the file; later calls ignore their
            // context argument and return the existing instance.
            if (instance == null) {
                setAppContext(context)
                setPrefs(getAppContext()?.getSharedPreferences(prefsName, Context.MODE_PRIVATE))
                setEditor(prefs?.edit())
                instance = AppPrefs()
            }
            return instance!!
        }
    }

     fun loadPreferences() {


        getBoolean(registrationStatusKey, false)
        rateusCount = getInt(rateusCountKey, 0)
        rateusFlag = getBoolean(isRateusKey, false)
        getString(fcmTokenKey, "")
        firstLaunchCount = getInt(firstLaunchKey, 0)
    }

    fun putInt(key: String, value: Int) {
        editor?.putInt(key, value)
        editor?.commit()
    }

    /**
     * A null value fails at the non-null assertion with a NullPointerException before anything is
     * written.
     */
    fun putBoolean(key: String, value: Boolean?) {
        editor?.putBoolean(key, value!!)
        editor?.commit()
    }

    fun putString(key: String, value: String) {
        editor?.putString(key, value)
        editor?.commit()
    }

    fun getInt(key: String, defValue: Int): Int {
        // If initialize has not run, prefs is null and the non-null assertion throws; the same
        // holds for getBoolean and getString.
        return prefs?.getInt(key, defValue)!!
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return prefs?.getBoolean(key, defValue)!!
    }

    fun getString(key: String, defValue: String): String {
        return prefs?.getString(key, defValue)!!
    }


}
