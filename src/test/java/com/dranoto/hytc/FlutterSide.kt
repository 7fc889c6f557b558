/*
 * A harness that starts a local position server on a free port, writes its address into the app's
 * manifest meta-data for PositionLoader, and launches MainActivity from its launch intent. Calls
 * and event subscriptions go through the engine's Dart executor as if they came from Dart, and
 * each answer lands in a Reply that records which of the three outcomes arrived. waitUntil pumps
 * the main looper because server replies are posted there from background threads. close stops the
 * server.
 */
package com.dranoto.hytc

import android.content.Intent
import android.os.Looper
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import positionservice.PositionServer

/** The Dart side of the app, as the tests play it: the launched MainActivity and its engine. */
class FlutterSide {
    /**
     * Port 0 lets the system pick a free port, which is read back from the server's address.
     */
    val server = PositionServer.start(0)
    val activity: MainActivity
    val dart: DartExecutor

    init {
        val app = RuntimeEnvironment.getApplication()
        // Set before launch, so anything that reads it during start-up already sees the local
        // address.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString("tosin.position.url", "http://127.0.0.1:${server.address.port}")
        val launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        dart = activity.flutterEngine!!.dartExecutor
    }

    /** A method call's answer. */
    class Reply : MethodChannel.Result {
        var answered = false
        var value: Any? = null
        var errorCode: String? = null
        var notImplemented = false

        override fun success(result: Any?) {
            answered = true; value = result
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            // Keeps only the code; the message and details are dropped.
            answered = true; this.errorCode = errorCode
        }

        override fun notImplemented() {
            answered = true; notImplemented = true
        }
    }

    /**
     * The call is sent at once; the Reply fills in only when the platform side answers, which may
     * need waitUntil.
     */
    fun call(channel: String, method: String, args: Any? = null): Reply =
        Reply().also { dart.invokeMethod(channel, method, args, it) }

    /** The events of an event channel, each as the map sent. */
    fun listen(channel: String): MutableList<Map<*, *>> =
        mutableListOf<Map<*, *>>().also { events -> dart.listen(channel, null) { events += it as Map<*, *> } }

    /** Runs the main looper until the condition holds (work on other threads posts to it). */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            // Fails after five seconds instead of hanging the run.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    fun close() = server.stop(0)
}
