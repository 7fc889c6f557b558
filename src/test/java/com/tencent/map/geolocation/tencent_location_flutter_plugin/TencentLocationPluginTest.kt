/*
 * Checks the location plugin by sending calls over its Flutter method channel through FlutterSide
 * and reading what arrives on its location, geofence and status event channels. Device fixes are
 * injected through Robolectric's LocationManager shadow, after advancing the main looper clock so
 * each one counts as a new update. Each reply carries a value, an error code or not-implemented,
 * and most cases assert the error code the plugin maps a failure to. The SDK's singleton manager
 * and privacy flag are reset in init before FlutterSide is created, so each case starts without an
 * earlier manager or consent.
 */
package com.tencent.map.geolocation.tencent_location_flutter_plugin

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.dranoto.hytc.FlutterSide
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationManagerOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TencentLocationPluginTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Kotlin runs init blocks and property initializers in declaration order. This reset therefore
     * happens before FlutterSide and the event listeners below are created.
     */
    init {
        // The SDK's manager is a process-wide singleton: each case starts with a new one.
        TencentLocationManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        TencentLocationManager.setUserAgreePrivacy(false)
    }

    private val flutter = FlutterSide()
    /**
     * Each listen list collects the events sent on one channel; each event is a map with an event
     * name and a payload map.
     */
    private val locations = flutter.listen("com.tencent.map.geolocation.flutter/event/location")
    private val geofences = flutter.listen("com.tencent.map.geolocation.flutter/event/geofence")
    private val statuses = flutter.listen("com.tencent.map.geolocation.flutter/event/status")
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @After
    fun close() = flutter.close()

    /**
     * Waits for the answer, so later steps see the plugin's state after the call.
     */
    private fun call(method: String, args: Map<String, Any?>? = null): FlutterSide.Reply {
        val reply = flutter.call("com.tencent.map.geolocation.flutter/method", method, args)
        flutter.waitUntil { reply.answered }
        return reply
    }

    /**
     * Consent, permission and a manager named as below are the three preconditions the location
     * calls check.
     */
    private fun agreeAndPermit() {
        call("sdk.setPrivacyPolicyAgreement", mapOf("agreed" to true))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        call("manager.create", mapOf("managerId" to "m"))
    }

    /** The device reports a fix, a while after the last one (updates come no faster than asked). */
    private fun fix(latitude: Double, longitude: Double) {
        // Three seconds of looper time pass before each fix, so the 2000 ms interval used below
        // never filters one out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        shadowOf(locationManager).simulateLocation(
        Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            // Both timestamps are current, so the fix reads as fresh and not as a stale cached
            // location.
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    private fun payload(event: Map<*, *>) = event["payload"] as Map<*, *>

    @Test
    fun sdkSetupKeepsItsSettingsAndAnswersItsInfo() {
        // init returns no value and stores the API key in the SDK options.
        assertNull(call("sdk.init", mapOf("androidApiKey" to "K", "deviceId" to "d1")).value)
        assertEquals("K", TencentLocationManagerOptions.getKey())
        // Consent starts false because init reset it.
        assertEquals(false, call("sdk.getPrivacyPolicyAgreement").value)
        call("sdk.setPrivacyPolicyAgreement", mapOf("agreed" to true))
        assertEquals(true, call("sdk.getPrivacyPolicyAgreement").value)
        assertEquals(listOf("1.0.0", "1", ""), listOf("sdk.getVersion", "sdk.getBuildVersion", "sdk.getOaid").map { call(it).value })
        call("sdk.enableLogToFile", mapOf("enabled" to true))
        assertTrue(TencentLocationManagerOptions.isDebuggable())
        assertNull(call("sdk.setExtraData", mapOf("key" to "a", "value" to "b")).value)
        // setExtraData without a value is rejected as invalidArgument.
        assertEquals("invalidArgument", call("sdk.setExtraData", mapOf("key" to "a")).errorCode)
    }

    @Test
    fun aSingleFixIsTheDevicesFixOrItsMappedError() {
        call("manager.create", mapOf("managerId" to "m"))
        val request = mapOf("managerId" to "m", "request" to emptyMap<String, Any>())
        // With a manager but no consent, startSingle reports privacyNotAgreed; with consent but no
        // location permission, it reports permissionDenied.
        assertEquals("privacyNotAgreed", call("location.startSingle", request).errorCode)
        call("sdk.setPrivacyPolicyAgreement", mapOf("agreed" to true))
        assertEquals("permissionDenied", call("location.startSingle", request).errorCode)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

        // The call is not awaited here, because its answer comes only after the fix below.
        val single = flutter.call("com.tencent.map.geolocation.flutter/method", "location.startSingle", request)
        fix(39.9, 116.4)
        flutter.waitUntil { single.answered }
        assertEquals(39.9, (single.value as Map<*, *>)["latitude"])
        // The manager keeps the last fix, and getLastLocation returns it.
        assertEquals(39.9, (call("location.getLastLocation", mapOf("managerId" to "m")).value as Map<*, *>)["latitude"])

        // A 50 ms first-fix timeout with no fix injected ends the request with timeout.
        val quick = mapOf("managerId" to "m", "request" to mapOf("android" to mapOf("firstLocationTimeoutMs" to 50)))
        assertEquals("timeout", call("location.startSingle", quick).errorCode)
        // A non-map android section is rejected as invalidArgument, and an unknown manager id
        // gives nativeError.
        assertEquals("invalidArgument", call("location.startSingle", mapOf("managerId" to "m", "request" to mapOf("android" to "x"))).errorCode)
        assertEquals("nativeError", call("location.getLastLocation", mapOf("managerId" to "none")).errorCode)
    }

    @Test
    fun continuousUpdatesFollowTheDeviceUntilStopped() {
        agreeAndPermit()
        // The status stream must be running for the onSdkLog and onStatusChanged events checked
        // below to arrive.
        call("stream.status.start", mapOf("managerId" to "m"))
        // intervalMs 2000 reappears in the SDK log line checked below, which shows the request
        // reached the GPS provider with that interval.
        val request = mapOf("managerId" to "m", "request" to mapOf("common" to mapOf("intervalMs" to 2000)))
        assertNull(call("location.startContinuous", request).value)
        fix(1.0, 2.0)
        fix(1.5, 2.5)
        flutter.waitUntil { locations.size == 2 }
        assertEquals(listOf("onLocationChanged", "onLocationChanged"), locations.map { it["event"] })
        assertEquals(1.5, payload(locations[1])["latitude"])
        assertTrue(statuses.any { it["event"] == "onSdkLog" && payload(it)["log"] == "requesting gps every 2000ms" })

        // Changing the interval to 500 ms is logged the same way.
        call("location.changeCallbackInterval", mapOf("managerId" to "m", "intervalMs" to 500))
        flutter.waitUntil { statuses.any { it["event"] == "onSdkLog" && payload(it)["log"] == "requesting gps every 500ms" } }
        // Turning the GPS provider off is reported as onStatusChanged with status disabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        flutter.waitUntil { statuses.any { it["event"] == "onStatusChanged" } }
        assertEquals("disabled", payload(statuses.last { it["event"] == "onStatusChanged" })["status"])

        call("location.stopContinuous", mapOf("managerId" to "m"))
        call("manager.dispose", mapOf("managerId" to "m"))
        // After stop and dispose, a further fix must not add a third location event.
        fix(3.0, 4.0)
        flutter.waitUntil { true }
        assertEquals(2, locations.size)
    }

    @Test
    fun theForegroundNotificationComesAndGoes() {
        agreeAndPermit()
        val notifications = app.getSystemService(NotificationManager::class.java)
        val args = mapOf("managerId" to "m", "notificationId" to 5, "channelId" to "c", "title" to "T", "text" to "X")
        // Enabling foreground mode creates channel c at low importance and posts notification 5
        // with the given title and a small icon.
        assertNull(call("location.android.enableForeground", args).value)
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("c").importance)
        assertEquals("T", shadowOf(notifications).getNotification(5).extras.getString("android.title"))
        assertNotNull(shadowOf(notifications).getNotification(5).smallIcon)
        call("location.android.disableForeground", mapOf("managerId" to "m"))
        assertNull(shadowOf(notifications).getNotification(5))
        // A notification id of 0 is rejected as invalidArgument, matching Android's rule that a
        // foreground notification id must not be 0.
        assertEquals("invalidArgument", call("location.android.enableForeground", args + ("notificationId" to 0)).errorCode)
    }

    @Test
    fun geofencesReportEnteringAndLeavingFromTheDevicesFixes() {
        agreeAndPermit()
        call("geofence.managerCreate", mapOf("geofenceManagerId" to "g"))
        // A circle of 100 m radius around latitude 1.0, longitude 2.0.
        val circle = mapOf("id" to "f1", "type" to "circle", "center" to mapOf("latitude" to 1.0, "longitude" to 2.0), "radius" to 100.0)
        assertNull(call("geofence.add", mapOf("geofenceManagerId" to "g", "geofence" to circle)).value)
        // The same fence added again replaces the first, and its transitions still arrive.
        assertNull(call("geofence.add", mapOf("geofenceManagerId" to "g", "geofence" to circle)).value)
        // A district fence is added beside the circle; a zero radius is rejected as
        // geofenceInvalidRegion.
        call("geofence.add", mapOf("geofenceManagerId" to "g", "geofence" to mapOf("id" to "d1", "type" to "district", "districtKeyword" to "海淀区")))
        assertEquals("geofenceInvalidRegion",
            call("geofence.add", mapOf("geofenceManagerId" to "g", "geofence" to circle + ("radius" to 0.0))).errorCode)
        // Two fences remain: the repeated circle replaced the first one, and the district fence
        // was added.
        assertEquals(2, (call("geofence.getAll", mapOf("geofenceManagerId" to "g")).value as List<*>).size)

        fix(1.0, 2.0)
        // Moving 0.01 degrees of latitude is about 1.1 km, far outside the 100 m circle, so the
        // second fix leaves it. The first fix at the centre enters it.
        fix(1.01, 2.0)
        // Three events arrive: one creation, then enter and exit.
        flutter.waitUntil { geofences.size == 3 }
        assertEquals(listOf("onGeofenceCreated", "onGeofenceEvent", "onGeofenceEvent"), geofences.map { it["event"] })
        assertEquals(listOf("enter", "exit"), geofences.drop(1).map { payload(it)["transition"] })

        // Removing f1 leaves only the district fence; removeAll empties the manager.
        call("geofence.remove", mapOf("geofenceManagerId" to "g", "id" to "f1"))
        assertEquals(1, (call("geofence.getAll", mapOf("geofenceManagerId" to "g")).value as List<*>).size)
        call("geofence.removeAll", mapOf("geofenceManagerId" to "g"))
        assertEquals(0, (call("geofence.getAll", mapOf("geofenceManagerId" to "g")).value as List<*>).size)
        assertNull(call("geofence.managerDispose", mapOf("geofenceManagerId" to "g")).value)
        // After dispose, the manager id is unknown, and getAll fails with nativeError.
        assertEquals("nativeError", call("geofence.getAll", mapOf("geofenceManagerId" to "g")).errorCode)
    }

    @Test
    fun utilsUnsupportedAndUnknownMethods() {
        // isInRegion and iOS-only calls answer unsupported. An iOS geofence call with no arguments
        // gives invalidArgument, and a method outside the plugin gets not-implemented.
        assertEquals(true, call("utils.isSupportGps").value)
        assertEquals("unsupported", call("utils.isInRegion").errorCode)
        assertEquals("unsupported", call("sdk.ios.requestAlwaysAuthorization").errorCode)
        assertEquals("invalidArgument", call("geofence.ios.isMonitoring").errorCode)
        assertTrue(call("maps.open").notImplemented)
        assertEquals("invalidArgument", call("manager.create").errorCode)
    }
}
