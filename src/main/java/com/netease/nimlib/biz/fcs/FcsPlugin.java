package com.netease.nimlib.biz.fcs;

/** The file storage (FCS) plugin that an app may add to the IM SDK. */
public interface FcsPlugin {
}
