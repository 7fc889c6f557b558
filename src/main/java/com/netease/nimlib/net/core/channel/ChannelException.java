/*
 * Unchecked failure of a channel operation; the pipeline uses it for connect timeouts and closed
 * channels.
 */
package com.netease.nimlib.net.core.channel;

public class ChannelException extends RuntimeException {
    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
