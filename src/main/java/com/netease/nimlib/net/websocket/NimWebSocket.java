/*
 * Implements NetSocket over an OkHttp WebSocket, with a WebSocketClient doing the actual
 * connecting, sending and closing. connect only passes the address to the client. The socket
 * counts as open only once setWebSocket stores a non-null WebSocket, which WebSocketChannel does
 * in its onOpen callback. write copies the buffer's remaining bytes into an array for the client,
 * and closeWebSocket clears the reference before closing the client.
 */
package com.netease.nimlib.net.websocket;

import android.util.SparseArray;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.common.LinkException;
import com.netease.nimlib.net.core.NetSocket;
import com.netease.nimlib.net.core.channel.ChannelException;
import com.netease.nimlib.net.core.channel.ChannelFuture;
import com.netease.nimlib.push.net.lbs.LinkAddress;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class NimWebSocket implements NetSocket {
    private final WebSocketChannel channel;
    /**
     * Null until the open callback sets it, and null again after closeWebSocket; isOpen and
     * isActive test only this field.
     */
    private WebSocket webSocket = null;
    private final WebSocketClient sink;

    private final WebSocketListener listener;

    public NimWebSocket(WebSocketChannel channel, WebSocketListener listener) {
        this.channel = channel;
        this.sink = new WebSocketClient();
        this.listener = listener;
    }

    public void setWebSocket(WebSocket webSocket) {
        this.webSocket = webSocket;
    }

    @Override
    public boolean connect(final SocketAddress address) throws Exception {
        NimLog.info("NimWebSocket", "connect:" + address);
        setAddress(address);
        // This always returns true once the client has been asked to connect; the open state
        // arrives later through setWebSocket.
        return true;
    }

    public void initialize(SparseArray<Object> options, long timeout) throws Exception {
        sink.setup(listener, timeout);
    }

    public boolean isOpen() {
        return webSocket != null;
    }

    @Override
    public boolean isActive() {
        return isOpen();
    }

    public void closeWebSocket() throws IOException {
        NimLog.info("NimWebSocket", "close webSocket: " + webSocket);
        // The reference is cleared first, so isOpen is already false even if closing the client
        // throws.
        setWebSocket(null);
        sink.close();
    }

    @Override
    public void finishConnect() throws Exception {

    }

    @Override
    public void write(ByteBuffer byteBuffer, ChannelFuture promise) {

        // The promise fails instead of the method throwing.
        if (webSocket == null) {
            NimLog.error("NimWebSocket", "writeAndFlush when webSocket: " + webSocket);
            promise.setFailure(new ChannelException("webSocket not open", null));
            return;
        }

        // Example: a buffer at position 4 with limit 10 sends 6 bytes and ends at position 10. An
        // empty buffer sends nothing but still succeeds.
        int readable = byteBuffer.remaining();
        if (readable > 0) {
            byte[] byteArray  = new byte[readable];
            byteBuffer.get(byteArray);
            // webSocket发送数据
            sink.send(byteArray);
        }
        // Success here means the bytes were handed to the client, not that they were delivered.
        promise.setSuccess(null);
    }

    /**
     * 按地址建立 WebSocket 连接，仅支持 InetSocketAddress
     */
    protected void setAddress(SocketAddress address) throws Exception {
        // getHostString avoids a reverse DNS lookup. Any other SocketAddress type raises a
        // LinkException of type WEBSOCKET.
        if (address instanceof InetSocketAddress) {
            InetSocketAddress linkAddress = (InetSocketAddress) address;
            sink.connect(new LinkAddress(
                linkAddress.getHostString(),
                linkAddress.getPort()));
        } else {
            throw new LinkException(LinkAddress.LinkType.WEBSOCKET, address + "");
        }
    }
}
