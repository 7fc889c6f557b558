package com.netease.nimlib.net.tls

import com.netease.nimlib.net.core.channel.Channel
import com.netease.nimlib.net.core.channel.ChannelHandler
import com.netease.nimlib.push.net.lbs.LinkAddress
import com.netease.nimlib.push.tls.TlsLink
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TlsChannelTest {
    private val certificate = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
    private val serverCertificates = HandshakeCertificates.Builder().heldCertificate(certificate).build()
    private val server = serverCertificates.sslContext().serverSocketFactory
        .createServerSocket(0, 5, InetAddress.getLoopbackAddress())
    private val link = TlsLink("127.0.0.1:${server.localPort}")
    private val events = LinkedBlockingQueue<String>()

    /** A TLS echo server on 127.0.0.1. */
    private val echo = thread(isDaemon = true) {
        runCatching {
            while (true) {
                val socket = server.accept()
                thread(isDaemon = true) {
                    runCatching {
                        socket.use {
                            val buffer = ByteArray(1024)
                            while (true) {
                                val n = it.getInputStream().read(buffer)
                                if (n < 0) break
                                it.getOutputStream().write(buffer, 0, n)
                            }
                        }
                    }
                }
            }
        }
    }

    private val handler = object : ChannelHandler {
        override fun channelRead(channel: Channel, message: ByteBuffer) {
            events += "read:" + String(ByteArray(message.remaining()).also { message.get(it) })
        }
        override fun channelInactive(channel: Channel) { events += "inactive" }
    }

    @After
    fun close() = server.close()

    @Test
    fun aTrustedServerIsReachedAndEchoes() {
        val client = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()
        var handshaken = false
        val future = TlsBootstrap { host, port -> client.sslContext().createSSLEngine(host, port) }
            .setTimeout(5000)
            .connect(link, object : TlsSocketListener {
                override fun onHandshakeSuccess() { handshaken = true }
                override fun onHandshakeFailed(cause: Throwable) {}
            })
        future.channel().pipeline().addLast(handler)
        assertTrue(future.await(5000))
        assertTrue(future.isSuccess)
        assertTrue(handshaken)

        assertTrue(future.channel().write("ping".toByteArray()).await(5000))
        assertEquals("read:ping", events.poll(5, TimeUnit.SECONDS))

        assertTrue(future.channel().pipeline().close().await(5000))
        assertEquals("inactive", events.poll(5, TimeUnit.SECONDS))
        assertFalse(future.channel().isOpen)
    }

    @Test
    fun anUntrustedCertificateOrAPlainAddressFailsTheConnect() {
        val future = TlsBootstrap().setTimeout(5000).connect(link, null)
        assertTrue(future.await(5000))
        assertEquals(TlsErrorCode.HANDSHAKE_FAILED, (future.cause() as TlsException).code)

        val refused = try {
            TlsBootstrap().connect(LinkAddress("127.0.0.1", server.localPort), null)
            null
        } catch (e: TlsException) {
            e
        }
        assertEquals(TlsErrorCode.TCP_CONNECT_FAILED, refused!!.code)
    }
}
