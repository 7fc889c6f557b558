/*
 * Callback for the moment a WebSocket link has opened, handed that socket.
 */
package com.netease.nimlib.net.websocket;

import okhttp3.WebSocket;

/** Told when a WebSocket link opens. */
public interface WebSocketOpenListener {
    void onOpen(WebSocket webSocket);
}
