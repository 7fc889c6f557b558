package com.dranoto.hytc

import android.content.Intent
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's start (README): the launcher opens MainActivity, whose engine registers the plugins. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherStartsMainActivityWithItsEngine() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is HytcApplication)
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        val engine = activity.flutterEngine!!

        val handlers = engine.dartExecutor.handlers
        println("Started ${app.javaClass.name} and ${activity.javaClass.name}")
        println("Method channels: ${handlers.filterValues { it is MethodChannel.MethodCallHandler }.keys}")
        println("Event channels: ${handlers.filterValues { it is EventChannel.StreamHandler }.keys}")
        println("Platform-view types: ${engine.platformViewsController.viewTypes}")
    }
}
