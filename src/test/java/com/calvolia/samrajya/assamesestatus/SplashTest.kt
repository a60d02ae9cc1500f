/*
 * Exercises the MainActivity splash screen, which sets the API base URL and goes on to
 * MainHomeActivity in each case shown. When the saved date is today it reuses the stored token;
 * otherwise it reads a fresh one from the database server. It asks for the four permissions when
 * they are missing. The token and the date of its last read are kept in the "VIDEOSTATUS"
 * preferences under "tokan" and "currDate".
 */
package com.calvolia.samrajya.assamesestatus

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.calvolia.samrajya.assamesestatus.activity.MainActivity
import com.calvolia.samrajya.assamesestatus.activity.MainHomeActivity
import com.calvolia.samrajya.assamesestatus.utilsfile.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubApiServer
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("VIDEOSTATUS", Context.MODE_PRIVATE)
    /**
     * Uses the same dd/MM/yyyy form as the stored "currDate", so string equality tells whether the
     * saved date is today.
     */
    private val today = SimpleDateFormat("dd/MM/yyyy").format(Date())
    private val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_NETWORK_STATE, "android.permission.GET_TASKS")

    @Before
    fun setUp() {
        TestHost.startServer()
        TestHost.resetApp()
        // Blanked after resetApp so the assertions prove that the splash itself fills these in.
        AppConfig.apiBaseUrl = ""
        AppConfig.secureToken = ""
    }

    @Test
    fun newDayReadsTokenAndOpensHome() {
        shadowOf(app).grantPermissions(*perms)
        // A past date marks the stored token as stale and forces a read.
        prefs.edit().putString("currDate", "01/01/2000").putString("tokan", "old-token").commit()
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(StubApiServer.baseUrl(), AppConfig.apiBaseUrl)
        assertEquals(MainHomeActivity::class.java.name, TestHost.nextStarted(splash).component!!.className)
        assertTrue(splash.isFinishing)
        // The token the stub serves replaces both the in-memory and the stored one, and the stored
        // date moves to today.
        assertEquals(StubApiServer.token(), AppConfig.secureToken)
        assertEquals(StubApiServer.token(), prefs.getString("tokan", null))
        assertEquals(today, prefs.getString("currDate", null))
        assertTrue(StubApiServer.requests().contains("/users.json"))
    }

    @Test
    fun sameDayReusesTokenAndAsksPermissions() {
        // Permissions are left ungranted here, so the splash has to request them.
        prefs.edit().putString("currDate", today).putString("tokan", "kept-token").commit()
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("kept-token", AppConfig.secureToken)
        val asked = shadowOf(splash).lastRequestedPermission
        assertEquals(perms.toList(), asked.requestedPermissions.toList())
        // Robolectric records a permission request as a started ACTION_REQUEST_PERMISSIONS intent;
        // taking it here lets the next check see the home intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).nextStartedActivity.action)
        // Denying all four still leads home.
        splash.onRequestPermissionsResult(asked.requestCode, perms, IntArray(4) { PackageManager.PERMISSION_DENIED })
        assertEquals(MainHomeActivity::class.java.name, TestHost.nextStarted(splash).component!!.className)
        assertFalse(StubApiServer.requests().contains("/users.json"))
    }

    @Test
    fun failedReadStillOpensHomeAndReadsAgainNextLaunch() {
        shadowOf(app).grantPermissions(*perms)
        val url = System.getProperty("firebase.database.url")
        // Binds a free port and closes it at once, leaving a port nothing listens on, so the
        // database read fails to connect.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("firebase.database.url", "http://127.0.0.1:$closed")
        try {
            val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertEquals(MainHomeActivity::class.java.name, TestHost.nextStarted(splash).component!!.className)
            // No date is stored after a failed read, so the next launch reads again.
            assertNull(prefs.getString("currDate", null))
        } finally {
            // Restores the property for the tests that follow.
            System.setProperty("firebase.database.url", url)
        }
    }
}
