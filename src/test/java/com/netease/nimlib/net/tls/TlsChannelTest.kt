/*
 * Runs TlsBootstrap and its channels against a real TLS server on a free loopback port that uses a
 * freshly generated certificate. A daemon acceptor thread hands each connection to serve on its
 * own thread, and tests swap serve to echo, read late, or write and close. connect adds a handler
 * that records channel events into a blocking queue, and tests assert on that queue's order. Only
 * trusting() bootstraps trust the certificate, so a default TlsBootstrap fails its handshake.
 * @After closes the server socket, which ends the acceptor loop.
 */
package com.netease.nimlib.net.tls

import com.netease.nimlib.net.core.channel.Channel
import com.netease.nimlib.net.core.channel.ChannelFuture
import com.netease.nimlib.net.core.channel.ChannelHandler
import com.netease.nimlib.net.core.nio.NioEventLoop
import com.netease.nimlib.push.net.lbs.LinkAddress
import com.netease.nimlib.push.tls.TlsLink
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TlsChannelTest {
    /**
     * The certificate names the loopback address that link connects to.
     */
    private val certificate = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
    private val serverCertificates = HandshakeCertificates.Builder().heldCertificate(certificate).build()
    /**
     * Port 0 picks a free port with a backlog of 5, bound to loopback only.
     */
    private val server = serverCertificates.sslContext().serverSocketFactory
        .createServerSocket(0, 5, InetAddress.getLoopbackAddress())
    private val link = TlsLink("127.0.0.1:${server.localPort}")
    /**
     * Callbacks are collected in a blocking queue that tests poll with a 5 s timeout, so a missing
     * event yields null instead of hanging.
     */
    private val events = LinkedBlockingQueue<String>()

    /** What the TLS server on 127.0.0.1 does with each connection: by default it echoes. */
    private var serve: (Socket) -> Unit = {
        val buffer = ByteArray(1024)
        while (true) {
            val n = it.getInputStream().read(buffer)
            // read returns -1 at end of stream, which ends the echo loop.
            if (n < 0) break
            it.getOutputStream().write(buffer, 0, n)
        }
    }

    /**
     * Both thread levels are daemons and runCatching swallows their errors. The accept failure
     * after close() therefore just ends the loop without failing the test.
     */
    private val acceptor = thread(isDaemon = true) {
        runCatching {
            while (true) {
                val socket = server.accept()
                // use closes the socket when serve returns, which the client sees as the peer
                // closing.
                thread(isDaemon = true) { runCatching { socket.use(serve) } }
            }
        }
    }

    private val handler = object : ChannelHandler {
        override fun channelActive(channel: Channel) { events += "active" }
        override fun channelRead(channel: Channel, message: ByteBuffer) {
            // Copies the remaining bytes and decodes them with the default charset; the ASCII test
            // data decodes the same under any common one.
            events += "read:" + String(ByteArray(message.remaining()).also { message.get(it) })
        }
        override fun channelInactive(channel: Channel) { events += "inactive" }
    }

    private val listener = object : TlsSocketListener {
        override fun onHandshakeSuccess() { events += "handshake" }
        override fun onHandshakeFailed(cause: Throwable) {}
    }

    private fun connect(bootstrap: TlsBootstrap, address: TlsLink = link): ChannelFuture =
        bootstrap.setTimeout(5000).connect(address, listener).also {
            it.channel().pipeline().addLast(handler)
            // await returning true only means the future finished; success or the cause is checked
            // separately.
            assertTrue(it.await(5000))
        }

    /**
     * Trusts only the generated certificate, building each SSLEngine for the host and port the
     * bootstrap passes in.
     */
    private fun trusting() = TlsBootstrap { host, port ->
        HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()
            .sslContext().createSSLEngine(host, port)
    }

    /** Waits until the channel's loop has ended, which closes its selector. */
    private fun awaitLoopEnd(channel: Channel) {
        val end = System.currentTimeMillis() + 5000
        // Polls the selector every 10 ms for up to 5 s; check throws IllegalStateException once
        // time runs out.
        while ((channel.eventLoop() as NioEventLoop).selector().isOpen) {
            check(System.currentTimeMillis() < end) { "loop still running" }
            Thread.sleep(10)
        }
    }

    @After
    fun close() = server.close()

    @Test
    fun aTrustedServerIsReachedAndEchoes() {
        val future = connect(trusting())
        assertTrue(future.isSuccess)
        // The handshake is reported before the channel becomes active.
        assertEquals(listOf("handshake", "active"), List(2) { events.poll(5, TimeUnit.SECONDS) })

        assertTrue(future.channel().write("ping".toByteArray()).await(5000))
        assertEquals("read:ping", events.poll(5, TimeUnit.SECONDS))

        // Closing through the pipeline fires channelInactive and leaves the channel closed.
        assertTrue(future.channel().pipeline().close().await(5000))
        assertEquals("inactive", events.poll(5, TimeUnit.SECONDS))
        assertFalse(future.channel().isOpen)
    }

    @Test
    fun aLargeWriteReachesAPeerThatReadsLateWholeAndInOrder() {
        // 4 shl 20 is 4 MiB. The pattern repeats every 251 bytes, a prime, so a reordered or
        // dropped chunk changes the received content.
        val frame = ByteArray(4 shl 20) { (it % 251).toByte() }
        val received = ByteArrayOutputStream()
        // This server completes the handshake, waits 500 ms before reading, and stops once the
        // whole frame has arrived. The client must therefore hold its data while the peer is not
        // reading.
        serve = {
            (it as SSLSocket).startHandshake()
            Thread.sleep(500)
            val buffer = ByteArray(65536)
            while (received.size() < frame.size) {
                val n = it.getInputStream().read(buffer)
                if (n < 0) break
                received.write(buffer, 0, n)
            }
        }
        val write = connect(trusting()).channel().write(frame)
        // The write's success is checked first, then the server side is polled for up to 10 s
        // until every byte has arrived.
        assertTrue(write.await(10000) && write.isSuccess)
        val end = System.currentTimeMillis() + 10000
        while (received.size() < frame.size && System.currentTimeMillis() < end) Thread.sleep(10)
        assertArrayEquals(frame, received.toByteArray())
    }

    @Test
    fun recordsThatArriveWithThePeersCloseAreAllRead() {
        // Writes three flushed records and returns, so the socket closes; all three must still be
        // read before inactive.
        serve = { socket -> listOf("A", "B", "C").forEach { socket.getOutputStream().apply { write(it.toByteArray()); flush() } } }
        connect(trusting())
        assertEquals(listOf("handshake", "active", "read:A", "read:B", "read:C", "inactive"),
            List(6) { events.poll(5, TimeUnit.SECONDS) })
    }

    @Test
    fun aFailedHandshakeOrConnectEndsTheLink() {
        // The default TlsBootstrap does not trust the generated certificate, so the future fails
        // with HANDSHAKE_FAILED and no handshake or active event is recorded.
        val untrusted = connect(TlsBootstrap())
        assertEquals(TlsErrorCode.HANDSHAKE_FAILED, (untrusted.cause() as TlsException).code)
        // A failed connect must still end the channel's loop and close its selector.
        awaitLoopEnd(untrusted.channel())
        assertEquals(emptyList<String>(), events.toList())

        // Binding a port and closing it at once leaves a loopback port with nothing listening, so
        // the connect is refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val refused = connect(TlsBootstrap(), TlsLink("127.0.0.1:$closedPort"))
        assertEquals(TlsErrorCode.TCP_CONNECT_FAILED, (refused.cause() as TlsException).code)
        awaitLoopEnd(refused.channel())

        // Given a LinkAddress instead of a TlsLink, connect throws TlsException itself, coded
        // TCP_CONNECT_FAILED, rather than returning a failed future.
        val plain = try {
            TlsBootstrap().connect(LinkAddress("127.0.0.1", server.localPort), null)
            null
        } catch (e: TlsException) {
            e
        }
        assertEquals(TlsErrorCode.TCP_CONNECT_FAILED, plain!!.code)
    }
}
