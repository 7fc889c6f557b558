/*
 * Tests WebSocketBootstrap against an OkHttp MockWebServer on loopback. Each test queues a
 * WebSocket upgrade whose server-side listener scripts the peer, connects a channel and records
 * what the channel's pipeline handler sees as strings in a blocking queue. Assertions poll that
 * queue with five-second timeouts, so they check both the order and the arrival of "open",
 * "read:..." and "inactive". The bootstrap is released and the server shut down after every test.
 */
package com.netease.nimlib.net.websocket

import com.netease.nimlib.net.common.DefaultEventLoop
import com.netease.nimlib.net.common.LinkException
import com.netease.nimlib.net.core.channel.Channel
import com.netease.nimlib.net.core.channel.ChannelException
import com.netease.nimlib.net.core.channel.ChannelHandler
import com.netease.nimlib.push.net.lbs.LinkAddress
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class WebSocketChannelTest {
    private val server = MockWebServer()
    /**
     * Filled from the channel's callback threads and drained by the test thread, so poll can wait
     * up to its timeout instead of racing the asynchronous events.
     */
    private val events = LinkedBlockingQueue<String>()
    /**
     * Captured in onOpen so a test can close the connection from the server end.
     */
    private var serverSide: WebSocket? = null
    private val bootstrap = WebSocketBootstrap().setTimeout(5000)

    /**
     * Copies every remaining byte of each frame into one string, so the echo check compares the
     * whole payload.
     */
    private val handler = object : ChannelHandler {
        override fun channelRead(channel: Channel, message: ByteBuffer) {
            events += "read:" + String(ByteArray(message.remaining()).also { message.get(it) })
        }
        override fun channelInactive(channel: Channel) { events += "inactive" }
    }

    @After
    fun close() {
        bootstrap.release()
        server.shutdown()
    }

    @Test
    fun binaryFramesGoBothWaysUntilTheServerCloses() {
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) {
                serverSide = webSocket
                // A text frame that must never reach channelRead: the next read event has to be
                // the binary echo, not this text.
                webSocket.send("text is dropped")
            }
            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                webSocket.send(("echo " + bytes.utf8()).toByteArray().toByteString())
            }
        }))
        // Port 0 lets the system choose a free port, which is read back through server.port.
        server.start(InetAddress.getLoopbackAddress(), 0)
        val future = bootstrap.connect(LinkAddress("127.0.0.1", server.port)) { events += "open" }
        // Added while the connect future is still pending, so the handler is in place before the
        // first frame can be read.
        future.channel().pipeline().addLast(handler)
        assertTrue(future.await(5000))
        assertTrue(future.isSuccess)
        assertEquals("open", events.poll(5, TimeUnit.SECONDS))
        assertTrue(future.channel().isOpen)

        assertTrue(future.channel().write("hi".toByteArray()).await(5000))
        assertEquals("read:echo hi", events.poll(5, TimeUnit.SECONDS))

        // Code 1000 is the WebSocket normal closure; the channel must then report inactive and
        // stop being open.
        serverSide!!.close(1000, "bye")
        assertEquals("inactive", events.poll(5, TimeUnit.SECONDS))
        assertTrue(!future.channel().isOpen)
    }

    @Test
    fun anAwaitedCloseCompletes() {
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            // Answers the client's close frame with a close of its own, which completes the
            // closing handshake so the awaited close can finish; let {} gives the expression body
            // a Unit result.
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) = webSocket.close(code, reason).let {}
        }))
        server.start(InetAddress.getLoopbackAddress(), 0)
        val future = bootstrap.connect(LinkAddress("127.0.0.1", server.port), null)
        future.channel().pipeline().addLast(handler)
        assertTrue(future.await(5000) && future.isSuccess)
        assertTrue(future.channel().pipeline().close().await(5000))
        assertEquals("inactive", events.poll(5, TimeUnit.SECONDS))
        // A write after the close fails instead of never completing.
        val write = future.channel().write("late".toByteArray())
        assertTrue(write.await(5000) && write.cause() is ChannelException)
    }

    @Test
    fun aRefusedConnectFailsAndReleaseStopsTheLoop() {
        // Binding and at once closing a socket leaves a loopback port with nothing listening, so
        // the connect is refused.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val future = bootstrap.connect(LinkAddress("127.0.0.1", port), null)
        assertTrue(future.await(5000))
        assertTrue(future.cause() is LinkException)

        bootstrap.release()
        // Reads the private executor field by reflection to check that release shut the event loop
        // down.
        val loop = WebSocketBootstrap::class.java.getDeclaredField("executor").apply { isAccessible = true }
            .get(bootstrap) as DefaultEventLoop
        assertTrue(loop.isShutdown)
    }
}
