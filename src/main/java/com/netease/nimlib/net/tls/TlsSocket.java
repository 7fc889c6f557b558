/*
 * Implements a TLS client over a non-blocking SocketChannel registered on a selector. The calls go
 * in this order: initialize opens the socket, register attaches it to the selector, setLinkAddress
 * sets the link if there is one, and connect builds the SSLEngine and starts the TCP connect.
 * finishConnect starts the handshake; it is called right away when the connect completes at once,
 * or later when the selector reports it. The loop drives read and forceFlush: read continues the
 * handshake until it completes, then decrypts records and hands them to the channel. Writes are
 * encrypted into a queue that drains as the socket accepts bytes, and failures reach the channel
 * as a TlsException with a stage code.
 */
package com.netease.nimlib.net.tls;

import android.util.SparseArray;

import com.netease.nimlib.net.core.NetSocket;
import com.netease.nimlib.net.core.channel.ChannelFuture;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.tls.TlsLink;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;

/**
 * A TLS client socket on its channel's selector: a non-blocking TCP connect, then an SSLEngine
 * handshake with the link's host as peer (SNI and certificate check), then records in both directions.
 * All of it runs on the channel's loop.
 */
public class TlsSocket implements NetSocket {
    /** Makes the client SSLEngine for a peer. */
    public interface Factory {
        /**
         * host and port are the peer hints given to the engine; once connect enables HTTPS
         * identification, the host is also used for SNI and the name check.
         */
        SSLEngine createEngine(String host, int port) throws Exception;
    }

    /** The system's trust. */
    public static class DefaultFactory implements Factory {
        @Override
        public SSLEngine createEngine(String host, int port) throws Exception {
            return SSLContext.getDefault().createSSLEngine(host, port);
        }
    }

    /**
     * Zero-length plaintext for wraps that only produce handshake or close records.
     */
    private static final ByteBuffer EMPTY = ByteBuffer.allocate(0);

    private final TlsChannel channel;
    private final Factory factory;
    private final TlsSocketListener listener;
    private LinkAddress linkAddress;
    private SocketChannel socketChannel;
    private SelectionKey key;
    private SSLEngine engine;
    /**
     * Ciphertext read from the socket. It is kept in fill mode between calls, so a partial record
     * waits there for more bytes.
     */
    private ByteBuffer netIn;
    /**
     * Handshake and close records on their way out; flushNet sends from the buffer's position.
     */
    private ByteBuffer netOut;
    /**
     * Decrypted bytes in fill mode; deliver copies out what the buffer holds and then clears it.
     */
    private ByteBuffer appIn;
    /** Records not yet written and, after each write's records, its promise. */
    private final ArrayDeque<Object> outbound = new ArrayDeque<>();
    /**
     * Set once the handshake finishes; volatile so isActive reads it correctly from other threads.
     */
    private volatile boolean active;

    public TlsSocket(TlsChannel channel, Factory factory, TlsSocketListener listener) {
        this.channel = channel;
        this.factory = factory;
        this.listener = listener;
    }

    public void setLinkAddress(LinkAddress linkAddress) {
        this.linkAddress = linkAddress;
    }

    public void initialize(SparseArray<Object> options, long timeout) throws IOException {
        socketChannel = SocketChannel.open();
        // Non-blocking, so connect, read and write return at once and readiness comes from the
        // selector.
        socketChannel.configureBlocking(false);
    }

    public SelectionKey register(Selector selector, Object attachment) throws IOException {
        // Registered with no interest ops; connect, finishConnect and the flushes set them as
        // needed. register must run after initialize and before connect, because connect uses key.
        key = socketChannel.register(selector, 0, attachment);
        return key;
    }

    @Override
    public boolean connect(SocketAddress address) throws Exception {
        InetSocketAddress inet = (InetSocketAddress) address;
        // The certificate name checked is the TlsLink's target host when there is one; otherwise
        // it is the address's host string, which may be an IP literal.
        String peer = linkAddress instanceof TlsLink ? ((TlsLink) linkAddress).getTargetHost() : inet.getHostString();
        engine = factory.createEngine(peer, inet.getPort());
        engine.setUseClientMode(true);
        SSLParameters parameters = engine.getSSLParameters();
        // HTTPS identification makes the handshake fail unless the certificate matches the peer
        // host.
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        engine.setSSLParameters(parameters);
        // The buffers are sized from the session's packet and application buffer sizes, enough for
        // one record each.
        netIn = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        netOut = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        appIn = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
        try {
            // A connect can complete at once; in that case the handshake starts without waiting
            // for the selector.
            if (socketChannel.connect(inet)) {
                finishConnect();
                return true;
            }
        } catch (IOException e) {
            fail(TlsErrorCode.TCP_CONNECT_FAILED, e);
            return false;
        }
        // Otherwise the socket waits for OP_CONNECT, and the loop then calls finishConnect.
        key.interestOps(SelectionKey.OP_CONNECT);
        return false;
    }

    @Override
    public void finishConnect() {
        try {
            // The connect is still in progress, so the key stays on OP_CONNECT and this runs again
            // at the next readiness.
            if (!socketChannel.finishConnect()) return;
            // From here on only read readiness is wanted; flushNet adds write interest when the
            // socket backs up.
            key.interestOps(SelectionKey.OP_READ);
            engine.beginHandshake();
            handshake();
        } catch (IOException e) {
            fail(TlsErrorCode.TCP_CONNECT_FAILED, e);
        }
    }

    /** A failed connect or handshake ends the link. */
    private void fail(TlsErrorCode code, IOException e) {
        channel.handleException(new TlsException(code, e.toString(), e));
        channel.close();
    }

    private void handshake() {
        try {
            // Loops until the engine reports no handshake work left, or returns early when unwrap
            // needs more bytes; the next read call then re-enters here.
            while (!active) {
                switch (engine.getHandshakeStatus()) {
                    case NEED_WRAP:
                        netOut.clear();
                        // Wrapping empty input produces the next handshake record in netOut.
                        engine.wrap(EMPTY, netOut);
                        netOut.flip();
                        flushNet();
                        break;
                    case NEED_UNWRAP:
                        // On underflow, this returns and waits for the selector to report more
                        // incoming data.
                        if (!unwrap()) return;
                        break;
                    case NEED_TASK:
                        Runnable task;
                        while ((task = engine.getDelegatedTask()) != null) task.run();
                        break;
                    // FINISHED or NOT_HANDSHAKING means the link is up.
                    default:
                        active = true;
                        if (listener != null) listener.onHandshakeSuccess();
                        // fireChannelActive completes the pipeline's connect future before the
                        // handlers run.
                        channel.pipeline().fireChannelActive();
                        // Application data decrypted together with the last handshake record is
                        // delivered now rather than waiting for another read.
                        if (appIn.position() > 0) deliver();
                }
            }
        } catch (IOException e) {
            // The listener hears of the failure before the channel is failed and closed.
            if (listener != null) listener.onHandshakeFailed(e);
            fail(TlsErrorCode.HANDSHAKE_FAILED, e);
        }
    }

    /** Unwraps what has arrived; false when more bytes must come first. */
    private boolean unwrap() throws IOException {
        // A read of -1 means end of stream; it only fails below when no whole record is buffered.
        int read = socketChannel.read(netIn);
        netIn.flip();
        // At most one record is unwrapped per call; the rest stays in netIn.
        SSLEngineResult result = engine.unwrap(netIn, appIn);
        // compact moves the unread bytes to the front and returns netIn to fill mode for the next
        // read.
        netIn.compact();
        if (result.getStatus() == SSLEngineResult.Status.CLOSED) throw new IOException("TLS closed by peer");
        boolean underflow = result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW;
        // The peer has closed and only a partial record, or nothing, is buffered, so no more data
        // can arrive.
        if (read < 0 && underflow) throw new SSLException("connection closed by peer");
        // Example: with 3 bytes of a 5-byte record header buffered the status is BUFFER_UNDERFLOW,
        // so this returns false; with a whole record the status is OK, so it returns true.
        return !underflow;
    }

    private void flushNet() throws IOException {
        while (netOut.hasRemaining()) {
            // Writing zero bytes means the socket buffer is full. OP_WRITE is requested so
            // forceFlush can resume, and the rest stays in netOut.
            if (socketChannel.write(netOut) == 0) {
                key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                return;
            }
        }
    }

    /** Writes the queued records in order, completing each write's promise after its last record. */
    private void flushOutbound() throws IOException {
        while (!outbound.isEmpty()) {
            Object next = outbound.peek();
            // A promise is reached only after every record before it has been written in full, so
            // its write is complete.
            if (next instanceof ChannelFuture) {
                ((ChannelFuture) next).setSuccess(null);
            } else {
                socketChannel.write((ByteBuffer) next);
                // On a partial write, the record stays at the head of the queue and OP_WRITE is
                // requested; forceFlush continues from here.
                if (((ByteBuffer) next).hasRemaining()) {
                    key.interestOps(SelectionKey.OP_READ | SelectionKey.OP_WRITE);
                    return;
                }
            }
            // Each entry is removed only once handled, so a partly written record is retried on
            // the next flush.
            outbound.poll();
        }
    }

    private void deliver() {
        // Copies out exactly the decrypted bytes. For example, appIn at position 20 yields a
        // 20-byte copy, passed on unflipped with its position at 20.
        ByteBuffer data = ByteBuffer.allocate(appIn.position());
        appIn.flip();
        data.put(appIn);
        // Cleared so the next unwrap fills from the start.
        appIn.clear();
        channel.handleRead(data);
    }

    public void read() {
        // Until the handshake completes, read readiness belongs to the handshake.
        if (!active) {
            handshake();
            return;
        }
        try {
            // Keeps unwrapping while whole records are buffered, delivering each record's
            // plaintext. It stops when netIn is empty or holds only part of a record.
            while (unwrap()) {
                if (appIn.position() > 0) deliver();
                if (netIn.position() == 0) break;
            }
        } catch (IOException e) {
            // Read errors are reported to the channel, but the channel is not closed here.
            channel.handleException(new TlsException(TlsErrorCode.READ_FAILED, e.toString(), e));
        }
    }

    @Override
    public void write(ByteBuffer buffer, ChannelFuture promise) {
        if (!active) {
            // A write made before the handshake completes fails at once instead of being queued.
            promise.setFailure(new TlsException(TlsErrorCode.WRITE_FAILED, "not connected"));
            return;
        }
        try {
            // Each wrap consumes at most one record's worth of plaintext. For example, with TLS's
            // 16384-byte record limit, 40000 bytes become records of 16384, 16384 and 7232 bytes.
            while (buffer.hasRemaining()) {
                ByteBuffer record = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
                engine.wrap(buffer, record);
                record.flip();
                outbound.add(record);
            }
            // The promise is queued after its records, so flushOutbound completes it only once all
            // of them are written.
            outbound.add(promise);
            flushOutbound();
            channel.flush();
        } catch (IOException e) {
            // The promise fails, and the error is also reported to the channel.
            promise.setFailure(e);
            channel.handleException(new TlsException(TlsErrorCode.WRITE_FAILED, e.toString(), e));
        }
    }

    public void forceFlush() {
        try {
            // Pending handshake or close bytes go out before the queued records, which keeps the
            // bytes in order.
            flushNet();
            if (!netOut.hasRemaining()) flushOutbound();
            // Write interest is dropped once nothing is pending, so the selector stops reporting
            // writability.
            if (!netOut.hasRemaining() && outbound.isEmpty()) key.interestOps(SelectionKey.OP_READ);
        } catch (IOException e) {
            channel.handleException(new TlsException(TlsErrorCode.WRITE_FAILED, e.toString(), e));
        }
    }

    public void beginRead() {
        // Sets read-only interest, replacing any write interest.
        key.interestOps(SelectionKey.OP_READ);
    }

    public boolean isOpen() {
        return socketChannel != null && socketChannel.isOpen();
    }

    @Override
    public boolean isActive() {
        return active && isOpen();
    }

    public void close() throws IOException {
        // After a completed handshake, a close_notify record is wrapped and flushed before the
        // socket closes.
        if (active) {
            engine.closeOutbound();
            netOut.clear();
            engine.wrap(EMPTY, netOut);
            netOut.flip();
            flushNet();
        }
        active = false;
        // Writes still queued fail with WRITE_FAILED so that anyone waiting on them is released.
        for (Object next : outbound) {
            if (next instanceof ChannelFuture) ((ChannelFuture) next).setFailure(new TlsException(TlsErrorCode.WRITE_FAILED, "closed"));
        }
        outbound.clear();
        // Closing the SocketChannel also cancels its selection key.
        if (socketChannel != null) socketChannel.close();
    }
}
