/*
 * Robolectric tests for the app's start-up. Robolectric runs the application's onCreate before
 * each case, and the first case checks each of its effects. Later cases rerun onCreate with a
 * different manufacturer, to see which vendor push client receives the application, and with a
 * non-main process name, to see that init is skipped. The last case drives the registered push
 * handler's notification click and checks the intent it launches.
 */
package com.dranoto.hytc

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemProperties
import com.heytap.msp.push.HeytapPushManager
import com.hihonor.push.sdk.HonorPushClient
import com.huawei.hms.support.common.ActivityMgr
import com.netease.nimlib.sdk.mixpush.NIMPushClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess

@RunWith(RobolectricTestRunner::class)
class HytcApplicationTest {

    private val app get() = RuntimeEnvironment.getApplication() as HytcApplication

    private fun logged(tag: String, part: String) =
        ShadowLog.getLogsForTag(tag).any { it.msg.contains(part) }

    @Test
    fun startUpRunsEachStep() {
        // Reads back the system property that start-up sets.
        assertEquals("ERROR", SystemProperties.get("log.tag.Surface"))
        // The native log library is absent here, and start-up logs that and goes on.
        assertTrue(logged("HytcApplication", "libyx_alog.so missing"))
        assertNotNull(NIMPushClient.getMixPushMessageHandler())
        // The emulator check ran and answered no, and the process was left alive.
        assertTrue(logged("HYTC-EMULATOR", "是否是模拟器=否"))
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }

    @Test
    fun vendorPushFollowsTheManufacturer() {
        ShadowBuild.setManufacturer("HUAWEI")
        // Reruns onCreate on the same application; each vendor client is then checked for holding
        // it.
        app.onCreate()
        assertSame(app, ActivityMgr.INST.application)
        ShadowBuild.setManufacturer("HONOR")
        app.onCreate()
        assertSame(app, HonorPushClient.getInstance().context)
        ShadowBuild.setManufacturer("OnePlus")
        app.onCreate()
        assertSame(app, HeytapPushManager.getContext())
    }

    @Test
    fun otherProcessesSkipTheInit() {
        // Clears the handler, so a null afterwards shows that onCreate skipped registration.
        NIMPushClient.registerMixPushMessageHandler(null)
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            pid = android.os.Process.myPid()
            // A suffix after the package name makes this a non-main process.
            processName = "${app.packageName}:push"
        }))
        app.onCreate()
        assertNull(NIMPushClient.getMixPushMessageHandler())
    }

    @Test
    fun pushClickOpensTheApp() {
        val handler = NIMPushClient.getMixPushMessageHandler()
        @Suppress("UNCHECKED_CAST")
        val payload = mapOf("k" to "v", "n" to 1) as Map<String, String>
        assertTrue(handler.onNotificationClicked(app, payload))

        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Masks to the three flags, so other flags on the intent don't fail the check.
        assertEquals(flags, started.flags and flags)
        val extra = started.getBundleExtra("extra_push_payload")!!
        // Only the string entry reaches the bundle; the integer entry is left out.
        assertEquals(setOf("k"), extra.keySet())
        assertEquals("v", extra.getString("k"))
        // The handler answers false when asked to clean notifications.
        assertFalse(handler.cleanMixPushNotifications(0))
    }
}
