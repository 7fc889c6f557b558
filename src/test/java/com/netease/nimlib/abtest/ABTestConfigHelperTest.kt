/*
 * Tests ABTestConfigHelper's getters against values written through the editor it creates, and the
 * fallbacks when nothing has been written. SdkContext.init runs before every test with the same
 * app and account. @After restores the default time zone and clears SdkContext.pendingOptions,
 * because both are process-wide and would leak into later tests. Each getter is read right after a
 * write, so writes take effect with no commit or reload step.
 */
package com.netease.nimlib.abtest

import android.content.Context
import com.netease.nimlib.SdkContext
import com.netease.nimlib.biz.ABTestPreferences
import com.netease.nimlib.sdk.SDKOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ABTestConfigHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val timeZone = TimeZone.getDefault()

    @Before
    fun init() = SdkContext.init(app, "alice", SDKOptions.DEFAULT)

    @After
    fun restore() {
        TimeZone.setDefault(timeZone)
        SdkContext.pendingOptions = null
    }

    @Test
    fun theEditorWritesEachSettingAndTheGettersReadItBackWithDefaultsAndClamps() {
        // The editor wraps an ABTestPreferences.Editor, and the getters below read back what its
        // setters write.
        val editor = ABTestConfigHelper.createEditor(ABTestPreferences.Editor())
        assertEquals(15, ABTestConfigHelper.getQuickLinkTimeout())
        editor.setQuickLinkTimeout(20)
        assertEquals(20, ABTestConfigHelper.getQuickLinkTimeout())
        editor.setQuickLinkTimeout(0)
        // 0 is not kept; the getter falls back to 15, the value seen before any write.
        assertEquals(15, ABTestConfigHelper.getQuickLinkTimeout())

        assertTrue(ABTestConfigHelper.isWebSocketLinkEnabled())
        assertFalse(ABTestConfigHelper.isTlsLinkEnabled())
        // Writing 0b110 turns WebSocket and QUIC off and TLS on, flipping both defaults.
        editor.setLinkNextEnabled(0b110)
        assertFalse(ABTestConfigHelper.isWebSocketLinkEnabled())
        assertFalse(ABTestConfigHelper.isQuicLinkEnabled())
        assertTrue(ABTestConfigHelper.isTlsLinkEnabled())

        editor.setTlsProbeEnabled(true)
        editor.setTlsProbeConnectTimeout(500)
        editor.setTlsProbeReceiveTimeout(5000)
        val probe = AbTestManager.getInstance().tlsProbeConfig
        assertTrue(probe.isEnabled)
        // A connect timeout of 500 is read back as 60000, while the read timeout of 5000 is kept
        // as written.
        assertEquals(60000, probe.connectTimeout)
        assertEquals(5000, probe.readTimeout)

        editor.setNetworkTracePingCount(3)
        editor.setNetworkTraceMaxHop(300)
        assertEquals(3, ABTestConfigHelper.getNetworkTracePingCount())
        // A max hop of 300 is capped at 30, while a ping count of 3 passes through unchanged.
        assertEquals(30, ABTestConfigHelper.getNetworkTraceMaxHop())
        editor.setDualStackRacingDelay(50)
        editor.setDualStackRacingFallback(true)
        // A racing delay of 50 reads back as 120, and turning the fallback on disables dual-stack
        // racing.
        assertEquals(120, ABTestConfigHelper.getDualStackRacingDelay())
        assertFalse(ABTestConfigHelper.isDualStackRacingEnabled())

        editor.setUiConfigMode(3)
        editor.setPushConfigMode(2)
        assertEquals(3, ABTestConfigHelper.getUiConfigMode(app, null))
        // Written modes win over the arguments: the UI mode reads 3 with the app given, and the
        // push mode reads 2 with no context at all.
        assertEquals(2, ABTestConfigHelper.getPushConfigMode(null, null))

        editor.setCustomDnsEnabled(true)
        editor.setCustomDnsTimeout(3)
        val dns = ABTestConfigHelper.getCustomDnsConfig()
        assertTrue(dns.enabled)
        assertEquals(3, dns.timeout)
        // chances was never written and reads -1.
        assertEquals(-1, dns.chances)

        assertTrue(ABTestConfigHelper.isSupported())
        editor.putFlag(false)
        assertFalse(ABTestConfigHelper.isSupported())

        editor.clearLinkNext()
        editor.clearNetworkTrace()
        editor.clearDualStackRacingFallback()
        editor.clearDualStackRacing()
        editor.clearUiConfigMode()
        editor.clearCustomDns()
        // After the clears every setting returns to its unwritten value: WebSocket on, TLS off,
        // ping count 1, racing on, UI mode 0 and custom DNS off.
        assertTrue(ABTestConfigHelper.isWebSocketLinkEnabled())
        assertFalse(ABTestConfigHelper.isTlsLinkEnabled())
        assertEquals(1, ABTestConfigHelper.getNetworkTracePingCount())
        assertTrue(ABTestConfigHelper.isDualStackRacingEnabled())
        assertEquals(0, ABTestConfigHelper.getUiConfigMode(app, null))
        assertFalse(ABTestConfigHelper.getCustomDnsConfig().enabled)
    }

    @Test
    fun theConfigModesFollowTheOptionsBeforeTheGlobalConfigFile() {
        // commit() writes synchronously, so the getter sees mode 4 at once.
        app.getSharedPreferences("NIMSDK_GLOBAL_CONFIG", Context.MODE_PRIVATE).edit().putInt("K_UI_CONFIG_MODE", 4).commit()
        assertEquals(4, ABTestConfigHelper.getUiConfigMode(app, null))
        // An options object beats the file: singleProcessUiConfigMode 7 is returned over 4.
        assertEquals(7, ABTestConfigHelper.getUiConfigMode(app, SDKOptions().apply { singleProcessUiConfigMode = 7 }))

        // With null options the push mode comes from SdkContext.pendingOptions; after init with
        // fresh options it reads 1 instead of 5.
        SdkContext.pendingOptions = SDKOptions().apply { singleProcessPushConfigMode = 5 }
        assertEquals(5, ABTestConfigHelper.getPushConfigMode(app, null))
        SdkContext.init(app, "alice", SDKOptions())
        assertEquals(1, ABTestConfigHelper.getPushConfigMode(app, null))
    }

    @Test
    fun thePingAddressFollowsTheTimezoneUnlessOneIsSet() {
        // The ping address depends on the default time zone, and these two zones yield different
        // addresses.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        assertEquals("223.5.5.5", ABTestConfigHelper.getNetworkTracePingIp())
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        assertEquals("8.8.8.8", ABTestConfigHelper.getNetworkTracePingIp())
        // An address written through the editor wins over the time-zone choice.
        ABTestConfigHelper.createEditor(ABTestPreferences.Editor()).setNetworkTracePingIp("127.0.0.1")
        assertEquals("127.0.0.1", ABTestConfigHelper.getNetworkTracePingIp())
    }
}
