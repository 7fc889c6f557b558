package com.netease.nimlib.net.core.channel;

/** A group of event loops a connect may be given; the channels here run on their own loop. */
public interface EventLoopGroup {
}
