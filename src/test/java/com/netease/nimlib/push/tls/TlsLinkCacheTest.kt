/*
 * Checks how TlsLinkCache handles the tlslink list of an LBS JSON answer: which entries it keeps,
 * how each is reserved for a probe at most once, and when needsRefresh turns true again. The
 * second test drives the two constructor flags: one keeps the answer per SDK account, the other
 * makes a cache pick up answers that LbsManager accepts.
 */
package com.netease.nimlib.push.tls

import com.netease.nimlib.SdkContext
import com.netease.nimlib.push.net.lbs.LbsManager
import com.netease.nimlib.sdk.SDKOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TlsLinkCacheTest {
    private val lbs = """{"common":{"tlslink":["127.0.0.1:8443","bad","h:0","127.0.0.1:8444"]}}"""

    @Before
    fun init() = SdkContext.init(RuntimeEnvironment.getApplication(), "alice", SDKOptions.DEFAULT)

    @Test
    fun linksFromTheLbsAnswerAreReservedOnceEachUntilOneSucceeds() {
        val cache = TlsLinkCache(false, false)
        assertTrue(cache.needsRefresh())
        cache.updateFromLbs(lbs)
        assertEquals("127.0.0.1:8443", cache.currentLink.address)

        val first = cache.reserveCurrentLink()
        assertTrue(first.probe)
        assertEquals(8443, first.link.port)
        val second = cache.reserveCurrentLink()
        assertEquals(8444, second.link.port)
        // Both kept links are reserved, so this reservation carries no link, and needsRefresh
        // stays false while probes are outstanding.
        assertNull(cache.reserveCurrentLink().link)
        assertFalse(cache.needsRefresh())
        cache.onProbeFinished(first, false)

        // The same answer is loaded again before the second probe finishes; once a probe succeeds,
        // needsRefresh is true and a link can be reserved anew.
        cache.updateFromLbs(lbs)
        cache.onProbeFinished(second, true)
        assertTrue(cache.needsRefresh())
        val third = cache.reserveCurrentLink()
        assertTrue(third.probe)
        cache.onProbeFinished(third, true)
        assertFalse(cache.needsRefresh())
        // After the third successful probe no current link is left.
        assertNull(cache.currentLink)
    }

    @Test
    fun theAnswerIsKeptPerAccountAndTakenFromTheLbsListener() {
        LbsManager.getInstance().onResponse(200, "{}")
        TlsLinkCache(false, true).updateFromLbs(lbs)
        assertEquals(8443, TlsLinkCache(false, true).currentLink.port)
        // After switching to another account the stored answer no longer applies, so a fresh cache
        // starts empty.
        SdkContext.init(RuntimeEnvironment.getApplication(), "bob", SDKOptions.DEFAULT)
        assertNull(TlsLinkCache(false, true).currentLink)

        val listening = TlsLinkCache(true, false)
        // An answer with status 500 is ignored; only the 200 response fills the listening cache.
        LbsManager.getInstance().onResponse(500, lbs)
        assertNull(listening.currentLink)
        LbsManager.getInstance().onResponse(200, lbs)
        assertEquals(8443, listening.currentLink.port)
    }
}
