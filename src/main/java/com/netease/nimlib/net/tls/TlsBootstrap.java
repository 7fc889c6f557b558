/*
 * Builds TLS connections. Setters collect socket options, an event loop group and a timeout.
 * connect rejects any address that is not a TlsLink, creates a new TlsChannel from the stored
 * socket factory and the caller's listener, and hands every collected setting to that channel's
 * pipeline. Each connect makes a fresh channel, but the same options map and current settings are
 * passed to every call, so changes made between calls apply to later connections.
 */
package com.netease.nimlib.net.tls;

import android.util.SparseArray;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.core.channel.Channel;
import com.netease.nimlib.net.core.channel.ChannelFuture;
import com.netease.nimlib.net.core.channel.EventLoopGroup;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.push.tls.TlsLink;
import com.netease.nimlib.push.tls.TlsLogFormatter;

public final class TlsBootstrap {

    private final TlsSocket.Factory channelFactory;
    private EventLoopGroup eventLoop;
    private long timeout;

    /**
     * Option values keyed by integer option id; writes lock on the map itself.
     */
    private final SparseArray<Object> options = new SparseArray<>();

    /**
     * 设置创建模式，由外部设置创建方法
     */
    TlsBootstrap(TlsSocket.Factory channelFactory) {
        // The factory is kept for the life of the bootstrap and passed to every TlsChannel that
        // connect creates.
        this.channelFactory = channelFactory;
    }

    public TlsBootstrap() {
        // The public constructor always uses TlsSocket.DefaultFactory.
        this(new TlsSocket.DefaultFactory());
    }

    /**
     * 设置TlsChannel Socket 配置
     */
    public <T> TlsBootstrap setOption(int option, T value) {
        // A null value removes the option, so setOption(id, null) clears an earlier setting
        // instead of storing null.
        if (value == null) {
            synchronized (options) {
                options.remove(option);
            }
        } else {
            synchronized (options) {
                options.put(option, value);
            }
        }
        return this;
    }

    /**
     * 设置循环执行模式
     */
    public TlsBootstrap setEventLoop(EventLoopGroup eventLoop) {
        this.eventLoop = eventLoop;
        return this;
    }

    /**
     * 设置超时配置
     */
    public TlsBootstrap setTimeout(long timeout) {
        // Passed unchanged to the pipeline's connect; it stays 0 if never set.
        this.timeout = timeout;
        return this;
    }

    /**
     * 尝试建立连接
     */
    public ChannelFuture connect(
            LinkAddress address,
            TlsSocketListener listener) {

        // Addresses that are not TlsLink are refused before any channel exists, and the error is
        // thrown to the caller rather than reported through a future.
        if (!(address instanceof TlsLink)) {
            NimLog.warn("TlsBootstrap",
                    TlsLogFormatter.format("connect reject non tls link address: " + address));
            throw new TlsException(
                    TlsErrorCode.TCP_CONNECT_FAILED,
                    "tls link address must be TlsLinkAddress: "+address);
        }

        NimLog.info("TlsBootstrap",
                TlsLogFormatter.format("connect " + address.describe() + ", timeout=" + timeout));
        Channel tlsChannel = new TlsChannel(channelFactory, listener);
        // TlsChannel.socket() returns its TlsSocket, so the link address is attached to the socket
        // before the pipeline starts connecting.
        if(tlsChannel.socket() instanceof TlsSocket) {
            ((TlsSocket)tlsChannel.socket()).setLinkAddress(address);
        }

        return tlsChannel.pipeline().connect(address, options, eventLoop, timeout);
    }

    public void release() {
    }
}
