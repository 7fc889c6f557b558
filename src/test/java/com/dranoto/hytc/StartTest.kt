/*
 * Boots the app through its launcher intent under Robolectric and checks that MainActivity's
 * Flutter engine carries the ad plugin's channels and four platform-view types. The service URL is
 * read from manifest meta-data, and PositionServer listens on that URL's port before the activity
 * starts. The server is stopped at the end.
 */
package com.dranoto.hytc

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import positionservice.PositionServer

/**
 * The app's start (README): the position service's stand-in runs at the manifest's address, and the
 * launcher opens MainActivity, whose engine registers the plugins.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherStartsMainActivityWithItsEngine() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is HytcApplication)
        // The !! makes a missing meta-data key fail right here instead of later with an unclear
        // error.
        val serviceUrl = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("tosin.position.url")!!
        // Uri.port is -1 when the URL names no explicit port.
        val server = PositionServer.start(Uri.parse(serviceUrl).port)
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() drives the activity through create, start and resume, so the engine and its
        // plugins exist before get() returns it.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val engine = activity.flutterEngine!!

        val handlers = engine.dartExecutor.handlers
        // The printouts only log what was registered; the asserts below decide pass or fail.
        println("Started ${app.javaClass.name} and ${activity.javaClass.name}")
        println("Method channels: ${handlers.filterValues { it is MethodChannel.MethodCallHandler }.keys}")
        println("Event channels: ${handlers.filterValues { it is EventChannel.StreamHandler }.keys}")
        println("Platform-view types: ${engine.platformViewsController.viewTypes}")
        println("Position service: $serviceUrl")
        assertTrue(handlers.keys.containsAll(listOf("hytc/tosin_ad", "hytc/tosin_ad/events",
            "hytc/tosin_ad/interstitial_events", "hytc/tosin_ad/view_events")))
        assertEquals(4, engine.platformViewsController.viewTypes.size)
        server.stop(0)
    }
}
