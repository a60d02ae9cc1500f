package com.calvolia.samrajya.assamesestatus

import android.Manifest
import androidx.appcompat.app.AlertDialog
import com.calvolia.samrajya.assamesestatus.activity.MainActivity
import com.calvolia.samrajya.assamesestatus.activity.MainHomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubserver.StubApiServer

/**
 * The start (`mvn -q test-compile exec:exec@start`): Robolectric hosts the app. With the stub API
 * server running, it launches the launcher activity, grants what the app asks for, runs the splash
 * until the main home screen opens, and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        // Started first, so requests made during the splash reach the stub server.
        TestHost.startServer()
        // Granting before launch keeps permission prompts from interrupting the splash.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE, "android.permission.GET_TASKS")
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Robolectric does not start activities by itself, so the home screen is built from the
        // intent the splash asked to start.
        val intent = TestHost.nextStarted(splash)
        val home = Robolectric.buildActivity(MainHomeActivity::class.java, intent).setup().get()
        // Runs pending looper work and responses, so the printed texts reflect loaded data.
        TestHost.idle()
        println("== ${home.title}: ${home.javaClass.simpleName}")
        TestHost.texts(home.window.decorView).forEach { println("  $it") }
        // A dialog of another type, or no dialog, prints nothing.
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
        if (dialog != null && dialog.isShowing) {
            println("== dialog")
            TestHost.texts(dialog.window!!.decorView).forEach { println("  $it") }
        }
        // Stopping the server keeps it from carrying into other runs in the same JVM.
        StubApiServer.stop()
    }
}
