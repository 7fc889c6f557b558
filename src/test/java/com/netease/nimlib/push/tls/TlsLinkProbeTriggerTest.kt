package com.netease.nimlib.push.tls

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.os.SystemClock
import com.netease.nimlib.SdkContext
import com.netease.nimlib.abtest.ABTestConfigHelper
import com.netease.nimlib.biz.ABTestPreferences
import com.netease.nimlib.push.net.lbs.LbsManager
import com.netease.nimlib.push.net.lbs.LinkEndpoint
import com.netease.nimlib.sdk.SDKOptions
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.ExecutorService
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TlsLinkProbeTriggerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val certificate = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
    private val server = HandshakeCertificates.Builder().heldCertificate(certificate).build()
        .sslContext().serverSocketFactory.createServerSocket(0, 5, InetAddress.getLoopbackAddress())
    private val defaultContext = SSLContext.getDefault()
    private val context = TlsProbeContext("127.0.0.1", "login", "trace-1")
    private val tcp = LinkEndpoint(LinkEndpoint.Type.TCP, "127.0.0.1", 1)

    /** A TLS server on 127.0.0.1 that completes each handshake. */
    private val acceptor = thread(isDaemon = true) {
        // runCatching ends the loop quietly when close() shuts the server socket and accept
        // throws. Each connection gets its own daemon thread, which completes the handshake and
        // then blocks on one read until the client hangs up.
        runCatching {
            while (true) {
                val socket = server.accept() as SSLSocket
                thread(isDaemon = true) { runCatching { socket.use { it.startHandshake(); it.inputStream.read() } } }
            }
        }
    }

    @Before
    fun init() {
        SdkContext.init(app, "alice", SDKOptions.DEFAULT)
        ABTestConfigHelper.createEditor(ABTestPreferences.Editor()).setTlsProbeEnabled(true)
        SSLContext.setDefault(HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build().sslContext())
        TlsLinkCache.getInstance()
    }

    @After
    fun close() {
        // Restoring the default context and resetting the manager keeps one test's trust and probe
        // state out of the next test.
        SSLContext.setDefault(defaultContext)
        TlsLinkManager.reset()
        server.close()
    }

    private fun lbs(vararg ports: Int) =
        LbsManager.getInstance().onResponse(200, """{"common":{"tlslink":[${ports.joinToString { "\"127.0.0.1:$it\"" }}]}}""")

    /**
     * The probe runs off the test thread, so this polls the log every 20 ms for up to 10 seconds
     * for the first reporter line containing "result". It fails with an AssertionError if none
     * appears.
     */
    private fun report(): String {
        val deadline = SystemClock.uptimeMillis() + 10000
        while (SystemClock.uptimeMillis() < deadline) {
            ShadowLog.getLogsForTag("TlsProbeReporter").firstOrNull { "result" in it.msg }?.let { return it.msg }
            Thread.sleep(20)
        }
        throw AssertionError("no probe result")
    }

    /**
     * True once any TlsLinkManager line mentions a submission; the negative test needs this never
     * to appear.
     */
    private fun submitted() = ShadowLog.getLogsForTag("TlsLinkManager").any { "submit" in it.msg }

    @Test
    fun aTriggeredProbeHandshakesWithTheTlsServerAndRecordsTheSuccess() {
        lbs(server.localPort)
        TlsLinkProbeTrigger.trigger(context, tcp)
        // Code 0 with success marks a completed handshake, after which needsRefresh is false.
        assertTrue(report().contains("code=0, success=true"))
        assertFalse(TlsLinkCache.getInstance().needsRefresh())
    }

    @Test
    fun aClosedPortIsReportedAsAFailure() {
        // This port is closed right after binding, so connections to it are refused; it is listed
        // first so the probe tries it before the live server.
        val closed = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        lbs(closed, server.localPort)
        TlsLinkProbeTrigger.trigger(context, tcp)
        // The refused connection is expected as code -101 without success, which leaves
        // needsRefresh true.
        assertTrue(report().contains("code=-101, success=false"))
        assertTrue(TlsLinkCache.getInstance().needsRefresh())
    }

    @Test
    fun noProbeIsSubmittedWhenTheFlagTheLinkOrTheForegroundForbid() {
        lbs(server.localPort)
        // A TLS-type endpoint is passed here, and the test expects no probe to be submitted for
        // it.
        TlsLinkProbeTrigger.trigger(context, LinkEndpoint(LinkEndpoint.Type.TLS, "127.0.0.1", 1))
        assertFalse(submitted())

        val activityManager = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Marks this process as cached through the shadow ActivityManager, so the following TCP
        // trigger is rejected as not in the foreground.
        shadowOf(activityManager).setProcesses(listOf(ActivityManager.RunningAppProcessInfo().apply {
            pid = Process.myPid()
            processName = app.packageName
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        }))
        TlsLinkProbeTrigger.trigger(context, tcp)
        assertFalse(submitted())

        // Clearing the process list while turning the flag off leaves the flag as the only reason
        // left to skip.
        ABTestConfigHelper.createEditor(ABTestPreferences.Editor()).setTlsProbeEnabled(false)
        shadowOf(activityManager).setProcesses(emptyList())
        TlsLinkProbeTrigger.trigger(context, tcp)
        assertFalse(submitted())
    }

    @Test
    fun theControllerDropsTasksThatWaitedTooLongOrOutlivedTheirNetwork() {
        lbs(server.localPort)
        // Runs each task on the calling thread, so submit returns only after the task has finished
        // and the assertions can follow at once.
        val direct = object : AbstractExecutorService() {
            override fun execute(command: Runnable) = command.run()
            override fun shutdown() {}
            override fun shutdownNow() = emptyList<Runnable>()
            override fun isShutdown() = false
            override fun isTerminated() = false
            override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
        }
        // Allows tasks up to 60000 ms old and reports network type 1.
        val controller = TlsTaskController(direct, object : TlsTaskController.SchedulePolicy {
            override fun getMaxDelay() = 60000L
            override fun getNetworkType() = 1
        })
        val config = TlsProbeConfig(true, 5000, 5000)
        // Created 65000 ms ago, which is past the 60000 ms limit, so it is dropped. The next task
        // carries network type 0, which does not match the policy's 1, so it is dropped too and
        // needsRefresh stays true.
        controller.submit(TlsScheduledTask(context, config, SystemClock.elapsedRealtime() - 65000, 1))
        controller.submit(TlsScheduledTask(context, config, SystemClock.elapsedRealtime(), 0))
        assertTrue(TlsLinkCache.getInstance().needsRefresh())
        // Only this fresh task on the matching network runs, which yields exactly one successful
        // report.
        controller.submit(TlsScheduledTask(context, config, SystemClock.elapsedRealtime(), 1))
        assertEquals(1, ShadowLog.getLogsForTag("TlsProbeReporter").count { "success=true" in it.msg })
        assertFalse(TlsLinkCache.getInstance().needsRefresh())
    }
}
