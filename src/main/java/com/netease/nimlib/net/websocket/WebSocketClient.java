/*
 * Opens one WebSocket through OkHttp and relays every event to a single listener. setup must run
 * before connect, because it builds the client and stores the listener that the relay calls.
 * connect must run before send, which writes to the socket that connect created. Each connect
 * replaces the held socket, so send and close reach only the newest one.
 */
package com.netease.nimlib.net.websocket;

import com.netease.nimlib.push.net.lbs.LinkAddress;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The OkHttp WebSocket under a link: ws://host:port/ with the link's timeout. A close from the server
 * is answered, so the closing completes.
 */
public class WebSocketClient {
    private OkHttpClient client;
    private WebSocketListener listener;
    private WebSocket webSocket;

    public void setup(WebSocketListener listener, long timeoutMillis) {
        this.listener = listener;
        // A read timeout of 0 turns OkHttp's read timeout off, so a link that sits idle waiting
        // for server pushes is not dropped; only the connect step is bounded by timeoutMillis.
        client = new OkHttpClient.Builder()
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(0, TimeUnit.MILLISECONDS)
                .build();
    }

    public void connect(LinkAddress address) {
        Request request = new Request.Builder().url("ws://" + address.host + ":" + address.port + "/").build();
        webSocket = client.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                listener.onOpen(ws, response);
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                listener.onMessage(ws, text);
            }

            @Override
            public void onMessage(WebSocket ws, ByteString bytes) {
                listener.onMessage(ws, bytes);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // The listener hears the server's code and reason before the reply close goes out.
                listener.onClosing(ws, code, reason);
                ws.close(code, reason);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                listener.onClosed(ws, code, reason);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                listener.onFailure(ws, t, response);
            }
        });
    }

    public void send(byte[] bytes) {
        webSocket.send(ByteString.of(bytes));
    }

    public void close() {
        // 1000 is the WebSocket normal-closure code; before any connect there is no socket, and
        // nothing happens.
        if (webSocket != null) webSocket.close(1000, null);
    }
}
