/*
 * Stores and reads remote A/B-test switches and tuning values for linking, probing, uploads,
 * network tracing and related features. Each value lives under a fixed string key in the
 * preferences that ABTestPreferences exposes. Writes go through ConfigEditor, which forwards each
 * setter to an ABTestPreferences.Editor, sometimes after clamping or validating the value. Readers
 * are static getters that apply their own default and range checks, so a missing or bad stored
 * value still yields a usable result. A few getters branch on process or Context and read the
 * shared "NIMSDK_GLOBAL_CONFIG" file directly, and isSupported lets callers check that the backing
 * store accepts the keys used here.
 */
package com.netease.nimlib.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.nimlib.LinkTimeoutConfig;
import com.netease.nimlib.ProcessHelper;
import com.netease.nimlib.SdkContext;
import com.netease.nimlib.abtest.config.CustomDnsConfig;
import com.netease.nimlib.biz.ABTestPreferences;
import com.netease.nimlib.biz.PreferenceReader;
import com.netease.nimlib.biz.fcs.FcsPlugin;
import com.netease.nimlib.log.SdkLog;
import com.netease.nimlib.plugin.PluginManager;
import com.netease.nimlib.quic.QuicClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.V2RoomLinkLbsReuseMode;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class ABTestConfigHelper {

    // ======== QuickLink ========

    public static final int baseTimeoutSec = (int) (LinkTimeoutConfig.getInstance().getTimeoutMillis() / 1000);

    private static final int fallbackTimeoutSec = baseTimeoutSec + 5;

    /**
     * Computed once at class initialisation from the link timeout in milliseconds and truncated to
     * whole seconds, so 10500 ms gives 10; later changes to LinkTimeoutConfig do not update it.
     */
    public static final int reuseBaseTimeoutSec = (int) (LinkTimeoutConfig.getInstance().getTimeoutMillis() / 1000);

    /**
     * Default for getQuickLinkTimeout, five seconds above the reuse base; a 10 s base gives 15.
     */
    private static final int quickLinkTimeoutDefault = reuseBaseTimeoutSec + 5;

    // ======== Probe ========

    private static final long probeDelayMaxDefault = SdkContext.getLinkConfig().getConnectTimeout() * 2;

    /**
     * Probe defaults are multiples of the link config's connect timeout and are fixed when the
     * class loads. A connect timeout of 5 gives a delay max of 10, a probe timeout of 20, a
     * connect timeout of 5, and read and write timeouts of 10 each.
     */
    private static final long probeTimeoutDefault = SdkContext.getLinkConfig().getConnectTimeout() * 4;

    private static final long probeConnectTimeoutDefault = SdkContext.getLinkConfig().getConnectTimeout();

    private static final long probeReadTimeoutDefault = SdkContext.getLinkConfig().getConnectTimeout() * 2;

    private static final long probeWriteTimeoutDefault = SdkContext.getLinkConfig().getConnectTimeout() * 2;

    /**
     * Serves getLinkNextConnectTimeout both as the missing-key default and as the replacement for
     * a non-positive stored value.
     */
    private static final long linkNextConnectTimeoutDefault = SdkContext.getLinkConfig().getConnectTimeout();

    // ======== Aos ========

    public static boolean isHeartBeatTermEnabled() {
        // Only the main process goes through ABTestPreferences; other processes read the shared
        // "NIMSDK_GLOBAL_CONFIG" file via PreferenceReader and get false when the key is absent.
        if (ProcessHelper.isMainProcess()) {
            return ABTestPreferences.isHeartBeatTermEnabled();
        } else {
            return PreferenceReader.readBoolean("NIMSDK_GLOBAL_CONFIG", "K_AOS_HEART_BEAT_TERM_ENABLED", false);
        }
    }

    public static long getHeartBeatTermInterval() {
        // Same process split as isHeartBeatTermEnabled; outside the main process a missing key
        // reads as 0.
        if (ProcessHelper.isMainProcess()) {
            return ABTestPreferences.getHeartBeatTermInterval();
        } else {
            return PreferenceReader.readLong("NIMSDK_GLOBAL_CONFIG", "K_AOS_HEART_BEAT_TERM_INTERVAL", 0L);
        }
    }

    // ======== ConfigEditor ========

    public static ConfigEditor createEditor(ABTestPreferences.Editor delegate){
        // Each call wraps the given editor; the ConfigEditor holds no state beyond that reference.
        return new ConfigEditor(delegate);
    }

    public static final class ConfigEditor {

        /**
         * Target of every write. No method of this class commits or applies it, so when values
         * become visible to the getters depends on how the caller finishes the delegate.
         */
        private final ABTestPreferences.Editor delegate;

        private ConfigEditor(ABTestPreferences.Editor delegate) {
            this.delegate = delegate;
        }

        // ======== Common ========

        public void putFlag(boolean value) {
            // Forwarded without a key, unlike the named setters below, so what it stores is
            // decided by the delegate.
            delegate.putFlag(value);
        }

        public void putLong(long value) {
            delegate.putLong(value);
        }

        // ======== QuickLink ========

        public void setQuickLinkTimeout(int timeoutSec) {
            // getQuickLinkTimeout reads this back and replaces zero or negative values with
            // quickLinkTimeoutDefault.
            delegate.putInt("K_QUICK_LINK_TIMEOUT", timeoutSec);
        }

        public void setQuickLinkConnectTimeout(int connectTimeoutSeconds) {
            // getQuickLinkConnectTimeout turns a stored value of 0 or below into 5.
            delegate.putInt("K_QUICK_LINK_CONNECT_TIMEOUT", connectTimeoutSeconds);
        }

        public void setQuickLinkLongTimeoutAtFirst(boolean longTimeoutAtFirst) {
            delegate.putBoolean("K_QUICK_LINK_LONG_TIMEOUT_AT_FIRST", longTimeoutAtFirst);
        }

        public void setQuickLinkReuseTtl(int ttl) {
            // Stored as given; getQuickLinkReuseTtl accepts only 1 to 86400 and returns 14400 for
            // anything else.
            delegate.putInt("K_QUICK_LINK_REUSE_TTL", ttl);
        }

        public void setQuickLinkEnabled(boolean enabled) {
            delegate.putBoolean("K_QUICK_LINK_ENABLED", enabled);
        }

        public void clearQuickLink() {
            // Removes all five QuickLink keys so each getter falls back to its built-in default;
            // for example, isQuickLinkEnabled reports true again.
            delegate.remove("K_QUICK_LINK_ENABLED",
                    "K_QUICK_LINK_TIMEOUT",
                    "K_QUICK_LINK_CONNECT_TIMEOUT",
                    "K_QUICK_LINK_LONG_TIMEOUT_AT_FIRST",
                    "K_QUICK_LINK_REUSE_TTL");
        }

        // ======== PreventAnr ========

        public void setPreventAnrEnabled(boolean enabled) {
            delegate.putBoolean("K_PREVENT_ANR_ENABLED", enabled);
        }

        public void clearPreventAnr() {
            delegate.remove("K_PREVENT_ANR_ENABLED");
        }

        // ======== PreventServiceAnr ========

        public void setPreventServiceAnrEnabled(boolean enabled) {
            delegate.putBoolean("K_PREVENT_SERVICE_ANR_ENABLED", enabled);
        }

        public void clearPreventServiceAnr() {
            delegate.remove("K_PREVENT_SERVICE_ANR_ENABLED");
        }

        // ======== Probe ========

        public void setLinkWebsocketProbeEnabled(boolean enabled) {
            // Even when stored true, isLinkWebsocketProbeEnabled reports false while the WebSocket
            // link type is active.
            delegate.putBoolean("K_LINK_WEBSOCKET_PROBE_ANDROID_ENABLED", enabled);
        }

        public void setLogoutAwaitSafePointEnabled(boolean enabled) {
            delegate.putBoolean("K_LOGOUT_AWAIT_SAFE_POINT_ENABLED", enabled);
        }

        public void setFcsNextEnabled(boolean enabled) {
            delegate.putBoolean("K_FCS_NEXT_ENABLED", enabled);
        }

        public void setFcsNextFallback(boolean fallback) {
            delegate.putBoolean("K_FCS_NEXT_FALLBACK", fallback);
        }

        public void clearFcsNext() {
            // Leaves K_FCS_NEXT_FALLBACK in place; that key is removed only by
            // clearFcsNextFallback.
            delegate.remove(new String[]{
                    "K_FCS_NEXT_ENABLED",
                    "K_FCS_NEXT_MULTIPART_UPLOAD_THRESHOLD_IN_MB"}
            );
        }

        public void clearFcsNextFallback() {
            delegate.remove("K_FCS_NEXT_FALLBACK");
        }

        public void setFcsNextMultipartUploadThresholdInMb(int multipartUploadThresholdInMB) {
            // Stored unvalidated; getFcsNextMultipartUploadThresholdInMb raises anything below 5
            // to 5 on read.
            delegate.putInt("K_FCS_NEXT_MULTIPART_UPLOAD_THRESHOLD_IN_MB", multipartUploadThresholdInMB);
        }

        public void setLinkWebsocketProbeDelayMax(long delayMax) {
            delegate.putLong("K_LINK_WEBSOCKET_PROBE_ANDROID_DELAY_MAX", delayMax);
        }

        public void setLinkWebsocketProbeProbeTimeout(long probeTimeout) {
            delegate.putLong("K_LINK_WEBSOCKET_PROBE_ANDROID_PROBE_TIMEOUT", probeTimeout);
        }

        public void setLinkWebsocketProbeConnectTimeout(long connectTimeout) {
            delegate.putLong("K_LINK_WEBSOCKET_PROBE_ANDROID_CONNECT_TIMEOUT", connectTimeout);
        }

        public void setLinkWebsocketProbeReadTimeout(long readTimeout) {
            delegate.putLong("K_LINK_WEBSOCKET_PROBE_ANDROID_READ_TIMEOUT", readTimeout);
        }

        public void setLinkWebsocketProbeWriteTimeout(long writeTimeout) {
            delegate.putLong("K_LINK_WEBSOCKET_PROBE_ANDROID_WRITE_TIMEOUT", writeTimeout);
        }

        public void setLinkWebsocketProbeCallTimeout(long callTimeout) {
            // If this key is absent, getLinkWebsocketProbeCallTimeout returns Long.MAX_VALUE.
            delegate.putLong("K_LINK_WEBSOCKET_PROBE_ANDROID_CALL_TIMEOUT", callTimeout);
        }

        public void clearLinkWebsocketProbe() {
            // Clears the enable flag and the six timing keys, so the getters return their
            // connect-timeout-based defaults again.
            delegate.remove("K_LINK_WEBSOCKET_PROBE_ANDROID_ENABLED",
                    "K_LINK_WEBSOCKET_PROBE_ANDROID_DELAY_MAX",
                    "K_LINK_WEBSOCKET_PROBE_ANDROID_PROBE_TIMEOUT",
                    "K_LINK_WEBSOCKET_PROBE_ANDROID_CONNECT_TIMEOUT",
                    "K_LINK_WEBSOCKET_PROBE_ANDROID_READ_TIMEOUT",
                    "K_LINK_WEBSOCKET_PROBE_ANDROID_WRITE_TIMEOUT",
                    "K_LINK_WEBSOCKET_PROBE_ANDROID_CALL_TIMEOUT"
                    );
        }

        public void setTlsProbeEnabled(boolean enabled) {
            delegate.putBoolean("K_TLS_PROBE_ENABLED", enabled);
        }

        public void setTlsProbeConnectTimeout(long connectTimeout) {
            // Clamped before storing: clampProbeTimeout keeps 1000 to 60000 and maps anything
            // else, such as 500, to 60000.
            delegate.putLong("K_TLS_PROBE_CONNECT_TIMEOUT", clampProbeTimeout(connectTimeout));
        }

        public void setTlsProbeReceiveTimeout(long readTimeout) {
            // Same clamp as the connect timeout, so 70000 is stored as 60000.
            delegate.putLong("K_TLS_PROBE_RECEIVE_TIMEOUT", clampProbeTimeout(readTimeout));
        }

        // ======== linkNext ========

        public void setLinkNextEnabled(int linkNextType) {
            // Bit mask of link types. isWebSocketLinkEnabled tests 0b001, isQuicLinkEnabled tests
            // 0b010 and isTlsLinkEnabled tests 0b100, so 0b101 turns on WebSocket and TLS.
            delegate.putInt("K_LINK_NEXT_ANDROID_ENABLED", linkNextType);
        }

        /**
         * @param onFailedCount 连接失败次数，该字段需要大于 {@code 0}
         */
        public void setLinkNextOnFailedCount(int onFailedCount) {
            // A stored 0 or negative count is read back as 1 by getLinkNextOnFailedCount.
            delegate.putInt("K_LINK_NEXT_ANDROID_ON_FAILED_COUNT", onFailedCount);
        }

        public void setLinkNextConnectTimeout(long connectTimeout) {
            delegate.putLong("K_LINK_NEXT_ANDROID_CONNECT_TIMEOUT", connectTimeout);
        }

        public void setLinkNextSkipOnError(boolean skipOnError) {
            delegate.putBoolean("K_LINK_NEXT_ANDROID_SKIP_ON_ERROR", skipOnError);
        }

        public void setLinkNextManualRetry(boolean manualRetry) {
            delegate.putBoolean("K_LINK_NEXT_ANDROID_MANUAL_RETRY", manualRetry);
        }

        public void clearLinkNext() {
            // Also removes the type mask, so the link type returns to the 0b001 default and the
            // QUIC tuning getters return to 60000, 2 and 2.
            delegate.remove("K_LINK_NEXT_ANDROID_ENABLED",
                    "K_LINK_NEXT_ANDROID_ON_FAILED_COUNT",
                    "K_LINK_NEXT_ANDROID_CONNECT_TIMEOUT",
                    "K_LINK_NEXT_ANDROID_SKIP_ON_ERROR",
                    "K_LINK_NEXT_ANDROID_MANUAL_RETRY",
                    "K_LINK_NEXT_ANDROID_QUIC_IDLE_TIMEOUT",
                    "K_LINK_NEXT_ANDROID_QUIC_CONGESTION_MODE",
                    "K_LINK_NEXT_ANDROID_QUIC_MIN_REDUNDANT_PACKETS"
            );
        }

        /**
         * @param idleTimeout Quic 空闲超时。该字段需要大于 {@code 0}
         */
        public void setLinkNextQuicIdleTimeout(long idleTimeout) {
            // getLinkNextQuicIdleTimeout turns a non-positive stored value into 60000.
            delegate.putLong("K_LINK_NEXT_ANDROID_QUIC_IDLE_TIMEOUT", idleTimeout);
        }

        public void setLinkNextQuicCongestionMode(int linkNextQuicCongestionMode) {
            delegate.putInt("K_LINK_NEXT_ANDROID_QUIC_CONGESTION_MODE", linkNextQuicCongestionMode);
        }

        public void setLinkNextQuicMinRedundantPackets(int minRedundantPackets) {
            delegate.putInt("K_LINK_NEXT_ANDROID_QUIC_MIN_REDUNDANT_PACKETS", minRedundantPackets);
        }

        // ======== DownloadPenalty ========

        public void setDownloadPenaltyEnabled(boolean enabled) {
            delegate.putBoolean("K_DOWNLOAD_PENALTY_ENABLED", enabled);
        }

        /**
         * @param delayMin 下载延迟的最小时间，该字段需要大于 {@code 0}
         */
        public void setDownloadPenaltyDelayMin(int delayMin) {
            // getDownloadPenaltyDelayMin replaces values of 0 or below with 500.
            delegate.putInt("K_DOWNLOAD_PENALTY_DELAY_MIN", delayMin);
        }

        /**
         * @param delayMax 下载延迟的最大时间，该字段需要大于 {@code 0}，并且小于等于 {@code 15000}
         */
        public void setDownloadPenaltyDelayMax(int delayMax) {
            // Stored as given; the reader enforces the range and returns 1000 for either 0 or
            // 20000.
            delegate.putInt("K_DOWNLOAD_PENALTY_DELAY_MAX", delayMax);
        }

        public void clearDownloadPenalty() {
            delegate.remove("K_DOWNLOAD_PENALTY_ENABLED",
                    "K_DOWNLOAD_PENALTY_DELAY_MAX",
                    "K_DOWNLOAD_PENALTY_DELAY_MIN"
            );
        }

        // ======== ForegroundReconnectStrategy ========

        public void setForegroundReconnectStrategyEnabled(boolean enabled) {
            delegate.putBoolean("K_FOREGROUND_RECONNECT_STRATEGY_ENABLED", enabled);
        }

        // ======== MsgDbUidGuard ========

        public void setMsgDbUidGuardEnabled(boolean enabled) {
            delegate.putBoolean("K_MSG_DB_UID_GUARD_ENABLED", enabled);
        }

        // ======== AggressivePing ========

        public void setAggressivePingEnabled(boolean enabled) {
            delegate.putBoolean("K_AGGRESSIVE_PING_ENABLED", enabled);
        }

        // ======== NetworkTraceConfig ========

        public void setNetworkTracePingCount(int pingCount) {
            // Clamped on write with the same bounds the getter uses. An out-of-range count such as
            // 5 is stored as the default 1, not as the bound 3.
            delegate.putInt("K_NETWORK_TRACE_PING_COUNT", clampNetworkTraceValue(pingCount, 1, 3, getDefaultPingCount()));
        }

        public void setNetworkTracePingTimeout(int pingTimeout) {
            // Accepts 1 to 30; 0 or 45 is stored as the default 5.
            delegate.putInt("K_NETWORK_TRACE_PING_TIMEOUT", clampNetworkTraceValue(pingTimeout, 1, 30, getDefaultPingTimeout()));
        }

        public void setNetworkTraceMaxHop(int maxHop) {
            // Accepts 1 to 255; 300 is stored as the default 30, not as 255.
            delegate.putInt("K_NETWORK_TRACE_MAX_HOP", clampNetworkTraceValue(maxHop, 1, 255, getDefaultMaxHop()));
        }

        public void setNetworkTraceChancePerHop(int chancePerHop) {
            // Accepts 1 to 10 and otherwise stores the default 1.
            delegate.putInt("K_NETWORK_TRACE_CHANCE_PER_HOP", clampNetworkTraceValue(chancePerHop, 1, 10, getDefaultChancePerHop()));
        }

        public void setNetworkTracePingIp(String pingIp) {
            // A null or empty address is replaced with getDefaultPingIp, which depends on the time
            // zone at the moment of writing.
            delegate.putString("K_NETWORK_TRACE_PING_IP", getPingIpOrDefault(pingIp));
        }

        public void setNetworkTraceTracerouteTimeout(int tracerouteTimeout) {
            // Accepts 1 to 5 and otherwise stores the default 1.
            delegate.putInt("K_NETWORK_TRACE_TRACEROUTE_TIMEOUT", clampNetworkTraceValue(tracerouteTimeout, 1, 5, getDefaultTracerouteTimeout()));
        }

        public void setNetworkTracePacketSize(int packetSize) {
            // Accepts 1 to 1024 and otherwise stores the default 64.
            delegate.putInt("K_NETWORK_TRACE_PACKET_SIZE", clampNetworkTraceValue(packetSize, 1, 1024, getDefaultPacketSize()));
        }

        public void clearNetworkTrace() {
            // After removal the getters fall back to the getDefault* values, and the ping address
            // falls back to the time-zone-based default.
            delegate.remove("K_NETWORK_TRACE_PING_COUNT",
                    "K_NETWORK_TRACE_PING_TIMEOUT",
                    "K_NETWORK_TRACE_MAX_HOP",
                    "K_NETWORK_TRACE_CHANCE_PER_HOP",
                    "K_NETWORK_TRACE_PING_IP",
                    "K_NETWORK_TRACE_TRACEROUTE_TIMEOUT",
                    "K_NETWORK_TRACE_PACKET_SIZE");
        }

        // ======== RemoteAgentSleep ========

        public void setRemoteAgentSleepEnabled(boolean enabled) {
            delegate.putBoolean("K_REMOTE_AGENT_SLEEP_ENABLED", enabled);
        }

        public void setRemoteAgentSleepLongMs(long longSleepMs) {
            // getRemoteAgentSleepLongMs maps non-positive values back to 1000; the short variant
            // uses 200 in the same way.
            delegate.putLong("K_REMOTE_AGENT_SLEEP_LONG_MS", longSleepMs);
        }

        public void setRemoteAgentSleepShortMs(long shortSleepMs) {
            delegate.putLong("K_REMOTE_AGENT_SLEEP_SHORT_MS", shortSleepMs);
        }

        public void clearRemoteAgentSleep() {
            delegate.remove("K_REMOTE_AGENT_SLEEP_ENABLED",
                    "K_REMOTE_AGENT_SLEEP_LONG_MS",
                    "K_REMOTE_AGENT_SLEEP_SHORT_MS"
            );
        }

        // ======== UiConfigMode ========

        public void setUiConfigMode(int uiConfigMode) {
            // getUiConfigMode looks this key up in the "NIMSDK_GLOBAL_CONFIG" file, and only when
            // SDKOptions carries no single-process UI mode.
            delegate.putInt("K_UI_CONFIG_MODE", uiConfigMode);
        }

        public void clearUiConfigMode() {
            delegate.remove("K_UI_CONFIG_MODE");
        }

        // ======== PushConfigMode ========

        public void setPushConfigMode(int pushConfigMode) {
            // getPushConfigMode reads this key from the "NIMSDK_GLOBAL_CONFIG" file only when
            // SDKOptions has no single-process push mode, defaulting to 1.
            delegate.putInt("K_PUSH_CONFIG_MODE", pushConfigMode);
        }

        public void clearPushConfigMode() {
            delegate.remove("K_PUSH_CONFIG_MODE");
        }

        // ======== RemoteAgentResponseCompat ========

        public void setRemoteAgentResponseCompat(boolean enabled) {
            delegate.putBoolean("K_REMOTE_AGENT_RESPONSE_COMPAT", enabled);
        }

        // ======== DisableV1SingleProcess ========

        public void setDisableV1SingleProcess(boolean disabled) {
            // isDisableV1SingleProcessIn reads this key directly from a Context's
            // "NIMSDK_GLOBAL_CONFIG" file and defaults to false.
            delegate.putBoolean("K_DISABLE_V1_SINGLE_PROCESS", disabled);
        }

        // ======== DualStackRacing ========

        public void setDualStackRacingFallback(Boolean fallback) {
            // isDualStackRacingEnabled returns the inverse of this flag, so storing true switches
            // racing off.
            delegate.putBoolean("K_DUAL_STACK_RACING_FALLBACK", fallback);
        }

        public void clearDualStackRacingFallback() {
            // With the key removed, isDualStackRacingEnabled reports true again.
            delegate.remove("K_DUAL_STACK_RACING_FALLBACK");
        }

        public void setDualStackRacingEnabled(boolean enabled) {
            delegate.putBoolean("K_DUAL_STACK_RACING_ENABLED", enabled);
        }

        public void setDualStackRacingDelay(long delay) {
            // getDualStackRacingDelay returns 120 for any stored value below 100.
            delegate.putLong("K_DUAL_STACK_RACING_DELAY", delay);
        }

        public void setDualStackRacingTtl(long ttl) {
            // A non-positive TTL is read back as 600.
            delegate.putLong("K_DUAL_STACK_RACING_TTL", ttl);
        }

        public void setDualStackRacingWaitAllConnections(boolean waitAllConnections) {
            delegate.putBoolean("K_DUAL_STACK_RACING_WAIT_ALL_CONNECTIONS", waitAllConnections);
        }

        public void setDualStackRacingPreferredFamily(String preferredFamily) {
            delegate.putString("K_DUAL_STACK_RACING_PREFERRED_FAMILY", preferredFamily);
        }

        public void clearDualStackRacing() {
            // Leaves K_DUAL_STACK_RACING_FALLBACK in place; clearDualStackRacingFallback removes
            // that key.
            delegate.remove("K_DUAL_STACK_RACING_ENABLED",
                    "K_DUAL_STACK_RACING_DELAY",
                    "K_DUAL_STACK_RACING_TTL",
                    "K_DUAL_STACK_RACING_WAIT_ALL_CONNECTIONS",
                    "K_DUAL_STACK_RACING_PREFERRED_FAMILY"
            );
        }

        // ======== CrMultiLink ========

        public void setCrMultiLinkConfig(String configs) {
            delegate.putString("K_CR_MULTI_LINK_CONFIG", configs);
        }

        public void setCrMultiLinkLbsTimeout(int lbsTimeout) {
            delegate.putInt("K_CR_MULTI_LINK_LBS_TIMEOUT", lbsTimeout);
        }

        public void clearCrMultiLink() {
            delegate.remove(new String[]{"K_CR_MULTI_LINK_CONFIG",
                    "K_CR_MULTI_LINK_LBS_TIMEOUT"});
        }

        public void setCrImMultiLink(String configs) {
            // Writing the config also marks the feature enabled. clearCrImMultiLink removes both
            // keys together, so isCrImMultiLinkEnabled drops back to false.
            delegate.putBoolean("K_CR_IM_MULTI_LINK_ENABLED", true);
            delegate.putString("K_CR_IM_MULTI_LINK_CONFIG", configs);
        }

        public void clearCrImMultiLink() {
            delegate.remove(new String[]{"K_CR_IM_MULTI_LINK_ENABLED",
                    "K_CR_IM_MULTI_LINK_CONFIG"});
        }

        public void setV2RoomLinkLbsReuseMode(Integer mode) {
            // Null or a value V2RoomLinkLbsReuseMode rejects removes the key instead of storing
            // it, so readers see no value rather than an invalid one; passing null clears a
            // previously stored mode.
            if (mode == null || !V2RoomLinkLbsReuseMode.isValidValue(mode)) {
                clearV2RoomLinkLbsReuseMode();
            } else {
                delegate.putInt("K_V2_ROOM_LINK_LBS_REUSE_MODE", mode);
            }
        }

        public void clearV2RoomLinkLbsReuseMode() {
            delegate.remove("K_V2_ROOM_LINK_LBS_REUSE_MODE");
        }

        public void setCrRoomLinkAsyncEnabled(boolean enabled) {
            // isCrRoomLinkAsyncEnabled defaults to true, so clearing this key leaves the feature
            // on.
            delegate.putBoolean("K_CR_ROOM_LINK_ASYNC_ENABLED", enabled);
        }

        public void clearCrRoomLinkAsync() {
            delegate.remove("K_CR_ROOM_LINK_ASYNC_ENABLED");
        }

        // ======== CustomDns ========

        public void setCustomDnsEnabled(boolean enabled) {
            // getCustomDnsConfig reads features, timeout and chances only while this flag is true.
            delegate.putBoolean("K_CUSTOM_DNS_ENABLED", enabled);
        }

        public void setCustomDnsFeatures(int features) {
            delegate.putInt("K_CUSTOM_DNS_FEATURES", features);
        }

        public void setCustomDnsTimeout(int timeout) {
            delegate.putInt("K_CUSTOM_DNS_TIMEOUT", timeout);
        }

        public void setCustomDnsChances(int chances) {
            delegate.putInt("K_CUSTOM_DNS_CHANCES", chances);
        }

        public void clearCustomDns() {
            // After clearing, getCustomDnsConfig returns a disabled config with -1 in every
            // numeric field.
            delegate.remove("K_CUSTOM_DNS_ENABLED",
                    "K_CUSTOM_DNS_FEATURES",
                    "K_CUSTOM_DNS_TIMEOUT",
                    "K_CUSTOM_DNS_CHANCES");
        }
    }

    /**
     * @return 该值小于等于 0 时返回默认值
     */
    public static int getQuickLinkTimeout() {
        // A positive stored value is used as is. A missing key or a value of 0 or below gives
        // quickLinkTimeoutDefault, which is 15 for a 10 s link timeout.
        SharedPreferences sp = ABTestPreferences.getPreferences();
        int def = quickLinkTimeoutDefault;
        int timeoutSec = sp.getInt("K_QUICK_LINK_TIMEOUT", def);
        return timeoutSec > 0 ? timeoutSec : def;
    }

    /**
     * @return 该值小于等于 0 时返回默认值 5
     */
    public static int getQuickLinkConnectTimeout() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        int connectTimeout = sp.getInt("K_QUICK_LINK_CONNECT_TIMEOUT", 5);
        return connectTimeout > 0 ? connectTimeout : 5;
    }

    /**
     * @return 默认为 true
     */
    public static boolean isQuickLinkLongTimeoutAtFirst() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        return sp.getBoolean("K_QUICK_LINK_LONG_TIMEOUT_AT_FIRST", true);
    }

    /**
     * @return 该值小于等于 0 或大于 86400 时返回默认值
     * 4 小时
     */
    public static int getQuickLinkReuseTtl() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        int reuseTtl = sp.getInt("K_QUICK_LINK_REUSE_TTL", 4 * 3600);
        // Accepts 1 to 86400 seconds; anything else, such as 0 or 100000, yields the 14400-second
        // default.
        return reuseTtl > 0 && reuseTtl <= 24 * 3600 ? reuseTtl : 4 * 3600;
    }

    public static boolean isQuickLinkEnabled() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        // Enabled unless a false value has been stored.
        return sp.getBoolean("K_QUICK_LINK_ENABLED", true);
    }

    /**
     * 是否已经启用 Prevent ANR 功能
     * @return 默认为平台配置的值
     */
    public static boolean isPreventAnrEnabled() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        // When the key is absent the SdkContext default decides; any stored value overrides it.
        return sp.getBoolean("K_PREVENT_ANR_ENABLED", SdkContext.getDefaultPreventAnrEnabled());
    }

    /**
     * 是否已经启用 service ANR 防护功能。
     * 默认从 SdkContext.getDefaultPreventServiceAnrEnabled() 读取。
     */
    public static boolean isPreventServiceAnrEnabled() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        boolean value = sp.getBoolean("K_PREVENT_SERVICE_ANR_ENABLED", SdkContext.getDefaultPreventServiceAnrEnabled());
        SdkLog.d("ABTestConfigHelper", "isPreventServiceAnrEnabled enabled:" + value);
        return value;
    }

    /**
     * 是否已经启用登出 flush 安全点等待功能
     * @return 默认为 {@code true}
     */
    public static boolean isLogoutAwaitSafePointEnabled() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        boolean value = sp.getBoolean("K_LOGOUT_AWAIT_SAFE_POINT_ENABLED", true);
        SdkLog.d("ABTestConfigHelper", "isLogoutAwaitSafePointEnabled enabled:" + value);
        return value;
    }

    public static boolean isFcsNextAvailable() {
        // 未回退到旧 FCS
        boolean fallback = ABTestPreferences.getPreferences().getBoolean("K_FCS_NEXT_FALLBACK", false);
        // 且插件可用
        FcsPlugin fcsPlugin = PluginManager.getInstance().getFcsPlugin();
        // Both conditions must hold. A stored fallback flag disables the feature even when the
        // plugin is present, and a missing plugin disables it regardless of the flag.
        return !fallback && fcsPlugin != null;
    }

    /**
     * 是否已经启用 Websocket 链接探测功能
     * @return 默认为 {@code false}
     */
    public static boolean isLinkWebsocketProbeEnabled() {
        // 启用 WebSocket 链路时关闭探针
        if (isWebSocketLinkEnabled()) {
            // With the default mask 0b001 and QUIC off, this branch is taken, so the probe stays
            // off whatever the stored flag holds.
            return false;
        }
        SharedPreferences sp = ABTestPreferences.getPreferences();
        return sp.getBoolean("K_LINK_WEBSOCKET_PROBE_ANDROID_ENABLED", false);
    }

    /**
     * @return 默认为 {@code 2 * defaultConnectTimeout}
     */
    public static long getLinkWebsocketProbeDelayMax() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        // The default was computed at class load; a stored value is returned without range checks,
        // including 0 or negatives.
        return sp.getLong("K_LINK_WEBSOCKET_PROBE_ANDROID_DELAY_MAX", probeDelayMaxDefault);
    }

    /**
     * @return 默认为 {@code 4 * defaultConnectTimeout}
     */
    public static long getLinkWebsocketProbeProbeTimeout() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        return sp.getLong("K_LINK_WEBSOCKET_PROBE_ANDROID_PROBE_TIMEOUT", probeTimeoutDefault);
    }

    /**
     * @return 默认为 {@code defaultConnectTimeout}
     */
    public static long getLinkWebsocketProbeConnectTimeout() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        return sp.getLong("K_LINK_WEBSOCKET_PROBE_ANDROID_CONNECT_TIMEOUT", probeConnectTimeoutDefault);
    }

    /**
     * @return 默认为 {@code 2 * defaultConnectTimeout}
     */
    public static long getLinkWebsocketProbeReadTimeout() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        return sp.getLong("K_LINK_WEBSOCKET_PROBE_ANDROID_READ_TIMEOUT", probeReadTimeoutDefault);
    }

    /**
     * @return 默认为 {@code 2 * defaultConnectTimeout}
     */
    public static long getLinkWebsocketProbeWriteTimeout() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        return sp.getLong("K_LINK_WEBSOCKET_PROBE_ANDROID_WRITE_TIMEOUT", probeWriteTimeoutDefault);
    }

    /**
     * @return 默认为 {@code Long.MAX_VALUE}
     */
    public static long getLinkWebsocketProbeCallTimeout() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        // With no stored value the call timeout is effectively unbounded.
        return sp.getLong("K_LINK_WEBSOCKET_PROBE_ANDROID_CALL_TIMEOUT", Long.MAX_VALUE);
    }

    /**
     * Tls 探测
     * @return 默认为 {@code false}
     */
    public static boolean isTlsProbeEnabled() {
        // Same process split as the heartbeat getters, except that the main process reads the raw
        // key from ABTestPreferences.getPreferences().
        if (ProcessHelper.isMainProcess()) {
            return ABTestPreferences.getPreferences().getBoolean("K_TLS_PROBE_ENABLED", false);
        } else {
            return PreferenceReader.readBoolean("NIMSDK_GLOBAL_CONFIG", "K_TLS_PROBE_ENABLED", false);
        }
    }

    /**
     * Websocket 连接开关
     */
    public static boolean isWebSocketLinkEnabled() {
        // QUIC takes precedence. A mask of 0b011 with the QUIC library loaded returns false here
        // even though 0b001 is set; with the library not loaded, the same mask returns true.
        if (isQuicLinkEnabled()) {
            SdkLog.d("ABTestConfigHelper", "isWebSocketLinkEnabled false as isQuicLinkEnabled true");
            return false;
        }

        // A missing key reads as 0b001, so WebSocket is the default link type.
        int linkNextType = ABTestPreferences.getPreferences().getInt("K_LINK_NEXT_ANDROID_ENABLED", 0b001);
        SdkLog.d("ABTestConfigHelper", "isWebSocketLinkEnabled linkNextType: " + linkNextType);
        return (linkNextType & 0b001) == 0b001;
    }

    /**
     * Quic 连接开关
     */
    public static boolean isQuicLinkEnabled() {
        // The stored bit counts only when the QUIC library is loaded. Mask 0b010 without the
        // library leaves both QUIC and WebSocket reported as off.
        if (!QuicClient.isLibraryLoaded()) {
            SdkLog.d("ABTestConfigHelper", "isQuicLinkEnabled false as isLibraryLoaded false");
            return false;
        }

        int linkNextType = ABTestPreferences.getPreferences().getInt("K_LINK_NEXT_ANDROID_ENABLED", 0b001);
        SdkLog.d("ABTestConfigHelper", "isQuicLinkEnabled linkNextType: " + linkNextType);
        return (linkNextType & 0b010) == 0b010;
    }

    /**
     * Tls 连接开关
     */
    public static boolean isTlsLinkEnabled() {
        // Unlike the other two checks, this one depends on no other bit or library. Mask 0b111
        // reports TLS on, even while QUIC takes precedence over WebSocket.
        int linkNextType = ABTestPreferences.getPreferences().getInt("K_LINK_NEXT_ANDROID_ENABLED", 0b001);
        SdkLog.d("ABTestConfigHelper", "isTlsLinkEnabled linkNextType: " + linkNextType);
        return (linkNextType & 0b100) == 0b100;
    }

    /**
     * 链路自动切换次数
     */
    public static int getLinkNextOnFailedCount() {
        int onFailedCount = ABTestPreferences.getPreferences().getInt("K_LINK_NEXT_ANDROID_ON_FAILED_COUNT", 1);
        // Non-positive stored values are treated as 1.
        return onFailedCount > 0 ? onFailedCount : 1;
    }

    /**
     * 连接超时，默认为 {@code defaultConnectTimeout}
     */
    public static long getLinkNextConnectTimeout() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        long timeout = sp.getLong("K_LINK_NEXT_ANDROID_CONNECT_TIMEOUT", linkNextConnectTimeoutDefault);
        // A missing or non-positive timeout gives linkNextConnectTimeoutDefault, the connect
        // timeout captured at class load.
        return timeout > 0 ? timeout : linkNextConnectTimeoutDefault;
    }

    /**
     * 失败时跳过
     */
    public static boolean isLinkNextSkipOnError() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        // Defaults to true when unset.
        boolean result = sp.getBoolean("K_LINK_NEXT_ANDROID_SKIP_ON_ERROR", true);
        SdkLog.d("ABTestConfigHelper", "isSkipOnError: " + result);
        return result;
    }

    /**
     * 默认关闭
     */
    public static boolean isLinkNextManualRetry() {
        SharedPreferences sp = ABTestPreferences.getPreferences();
        return sp.getBoolean("K_LINK_NEXT_ANDROID_MANUAL_RETRY", false);
    }

    public static long getLinkNextQuicIdleTimeout() {
        // Both the default and the replacement are 60000, so a stored -1 returns 60000.
        long idleTimeout = ABTestPreferences.getPreferences().getLong("K_LINK_NEXT_ANDROID_QUIC_IDLE_TIMEOUT", 60 * 1000);
        return idleTimeout > 0 ? idleTimeout : 60 * 1000;
    }

    public static int getLinkNextQuicCongestionMode() {
        // Returned without checks; 2 when unset.
        return ABTestPreferences.getPreferences().getInt("K_LINK_NEXT_ANDROID_QUIC_CONGESTION_MODE", 2);
    }

    public static int getLinkNextQuicMinRedundantPackets() {
        // Returned without checks; 2 when unset.
        return ABTestPreferences.getPreferences().getInt("K_LINK_NEXT_ANDROID_QUIC_MIN_REDUNDANT_PACKETS", 2);
    }

    public static int getFcsNextMultipartUploadThresholdInMb() {
        // Starts from the SdkContext default when unset, and the range check below then applies to
        // that default as well as to stored values.
        int multipartUploadThresholdInMB = ABTestPreferences.getPreferences().getInt("K_FCS_NEXT_MULTIPART_UPLOAD_THRESHOLD_IN_MB",
            SdkContext.getDefaultMultipartUploadThresholdInMB());
        // A stored 1 is logged and raised to 5.
        if (multipartUploadThresholdInMB < 5) {
            SdkLog.d("ABTestConfigHelper",
                "getFcsMultipartUploadThresholdInMB " + multipartUploadThresholdInMB + " < 5 -> 5");
            multipartUploadThresholdInMB = 5;
        } else if (multipartUploadThresholdInMB > 5 * 1024) {
            SdkLog.d("ABTestConfigHelper",
                "getFcsMultipartUploadThresholdInMB " + multipartUploadThresholdInMB + " > 5 * 1024 -> 5");
            multipartUploadThresholdInMB = 5;
        }
        return multipartUploadThresholdInMB;
    }

    public static boolean isDownloadPenaltyEnabled() {
        return ABTestPreferences.getPreferences().getBoolean("K_DOWNLOAD_PENALTY_ENABLED", false);
    }

    public static int getDownloadPenaltyDelayMin() {
        int delayMin = ABTestPreferences.getPreferences().getInt("K_DOWNLOAD_PENALTY_DELAY_MIN", 500);
        // 0 or below gives 500.
        return delayMin > 0 ? delayMin : 500;
    }

    public static int getDownloadPenaltyDelayMax() {
        int delayMax = ABTestPreferences.getPreferences().getInt("K_DOWNLOAD_PENALTY_DELAY_MAX", 1000);
        // Valid range is 1 to 15000; 20000 or 0 gives 1000.
        return delayMax > 0 && delayMax <= 15000 ? delayMax : 1000;
    }

    public static boolean isForegroundReconnectStrategyEnabled() {
        return ABTestPreferences.getPreferences().getBoolean("K_FOREGROUND_RECONNECT_STRATEGY_ENABLED", false);
    }

    public static boolean isMsgDbUidGuardEnabled() {
        return ABTestPreferences.getPreferences().getBoolean("K_MSG_DB_UID_GUARD_ENABLED", false);
    }

    public static boolean isAggressivePingEnabled() {
        return ABTestPreferences.getPreferences().getBoolean("K_AGGRESSIVE_PING_ENABLED", false);
    }

    // ======== NetworkTraceConfig ========

    public static int getNetworkTracePingCount() {
        int CONST_MIN = 1;
        int CONST_MAX = 3;
        int CONST_DEFAULT = getDefaultPingCount();
        // Stored values are checked again on read, so any entry outside 1 to 3 comes back as the
        // default 1.
        return clampNetworkTraceValue(ABTestPreferences.getPreferences().getInt("K_NETWORK_TRACE_PING_COUNT", CONST_DEFAULT), CONST_MIN, CONST_MAX, CONST_DEFAULT);
    }

    public static int getNetworkTracePingTimeout() {
        int CONST_MIN = 1;
        int CONST_MAX = 30;
        int CONST_DEFAULT = getDefaultPingTimeout();
        // Checked on read against 1 to 30; 0 returns the default 5.
        return clampNetworkTraceValue(ABTestPreferences.getPreferences().getInt("K_NETWORK_TRACE_PING_TIMEOUT", CONST_DEFAULT), CONST_MIN, CONST_MAX, CONST_DEFAULT);
    }

    public static int getNetworkTraceMaxHop() {
        int CONST_MIN = 1;
        int CONST_MAX = 255;
        int CONST_DEFAULT = getDefaultMaxHop();
        // Checked on read against 1 to 255; 256 returns the default 30.
        return clampNetworkTraceValue(ABTestPreferences.getPreferences().getInt("K_NETWORK_TRACE_MAX_HOP", CONST_DEFAULT), CONST_MIN, CONST_MAX, CONST_DEFAULT);
    }

    public static int getNetworkTraceChancePerHop() {
        int CONST_MIN = 1;
        int CONST_MAX = 10;
        int CONST_DEFAULT = getDefaultChancePerHop();
        // Checked on read against 1 to 10; 11 returns the default 1.
        return clampNetworkTraceValue(ABTestPreferences.getPreferences().getInt("K_NETWORK_TRACE_CHANCE_PER_HOP", CONST_DEFAULT), CONST_MIN, CONST_MAX, CONST_DEFAULT);
    }

    public static String getNetworkTracePingIp() {
        // The default is used as the getString fallback and again when the stored string is empty,
        // so both a missing key and "" give the time-zone-based address.
        String configured = ABTestPreferences.getPreferences().getString("K_NETWORK_TRACE_PING_IP", getDefaultPingIp());
        if (!TextUtils.isEmpty(configured)) {
            return configured;
        }
        return getDefaultPingIp();
    }

    /**
     * Chosen on every call from the current default time zone, so a time zone change between a
     * write and a read can yield different addresses.
     */
    public static String getDefaultPingIp() {
        // 中国大陆时区使用阿里DNS，其他使用Google DNS
        return isMainlandChinaTimezone() ? "223.5.5.5" : "8.8.8.8";
    }

    public static int getNetworkTraceTracerouteTimeout() {
        int CONST_MIN = 1;
        int CONST_MAX = 5;
        int CONST_DEFAULT = getDefaultTracerouteTimeout();
        // Checked on read against 1 to 5; 6 returns the default 1.
        return clampNetworkTraceValue(ABTestPreferences.getPreferences().getInt("K_NETWORK_TRACE_TRACEROUTE_TIMEOUT", CONST_DEFAULT), CONST_MIN, CONST_MAX, CONST_DEFAULT);
    }

    // ======== RemoteAgentSleep ========

    public static boolean isRemoteAgentSleepEnabled() {
        // Enabled unless a false value has been stored.
        return ABTestPreferences.getPreferences().getBoolean("K_REMOTE_AGENT_SLEEP_ENABLED", true);
    }

    public static long getRemoteAgentSleepLongMs() {
        long sleepMs = ABTestPreferences.getPreferences().getLong("K_REMOTE_AGENT_SLEEP_LONG_MS", 1000);
        return sleepMs > 0 ? sleepMs : 1000;
    }

    public static long getRemoteAgentSleepShortMs() {
        // The short sleep falls back to 200 for missing or non-positive values.
        long sleepMs = ABTestPreferences.getPreferences().getLong("K_REMOTE_AGENT_SLEEP_SHORT_MS", 200);
        return sleepMs > 0 ? sleepMs : 200;
    }

    // ======== UiConfigMode ========

    /**
     * 获取 UI 配置模式
     */
    public static int getUiConfigMode(Context context, SDKOptions options) {
        // 单进程模式下 SDKOptions 中的配置优先
        Integer configMode = getSingleProcessUiConfigMode(options);
        // A value from SDKOptions, explicit or resolved, takes precedence over the stored file;
        // the file is read only when that field is null.
        if (configMode != null) {
            return configMode;
        }
        // Without a usable Context the mode is 0, the same result as an absent key.
        Context effectiveContext = context != null ? context : SdkContext.getContext();
        if (effectiveContext == null) {
            return 0;
        }
        // Read directly from the named file with MODE_MULTI_PROCESS rather than through
        // ABTestPreferences.
        SharedPreferences sp = effectiveContext.getSharedPreferences("NIMSDK_GLOBAL_CONFIG", Context.MODE_MULTI_PROCESS);
        return sp.getInt("K_UI_CONFIG_MODE", 0);
    }

    /**
     * 获取 Push 配置模式
     */
    public static int getPushConfigMode(Context context, SDKOptions options) {
        // Same order as getUiConfigMode, but the result is 1 both for a missing Context and for a
        // missing key.
        Integer configMode = getSingleProcessPushConfigMode(options);
        if (configMode != null) {
            return configMode;
        }
        Context effectiveContext = context != null ? context : SdkContext.getContext();
        if (effectiveContext == null) {
            return 1;
        }
        SharedPreferences sp = effectiveContext.getSharedPreferences("NIMSDK_GLOBAL_CONFIG", Context.MODE_MULTI_PROCESS);
        return sp.getInt("K_PUSH_CONFIG_MODE", 1);
    }

    private static Integer getSingleProcessUiConfigMode(SDKOptions options) {
        options = resolveOptions(options);
        // Null options or a null field both return null, which tells the caller to fall back to
        // the stored file.
        return options == null ? null : options.singleProcessUiConfigMode;
    }

    private static Integer getSingleProcessPushConfigMode(SDKOptions options) {
        options = resolveOptions(options);
        return options == null ? null : options.singleProcessPushConfigMode;
    }

    /**
     * Uses the caller's options first, then SdkContext.getOptions(). If that is null or the shared
     * DEFAULT instance, pendingOptions is used when set; with DEFAULT current and no pending
     * options, DEFAULT itself is returned.
     */
    private static SDKOptions resolveOptions(SDKOptions options) {
        if (options != null) {
            return options;
        }
        SDKOptions current = SdkContext.getOptions();
        // Compares by reference, so only the DEFAULT instance itself, not an equal copy, is
        // treated as not yet configured.
        if ((current == null || current == SDKOptions.DEFAULT) && SdkContext.pendingOptions != null) {
            return SdkContext.pendingOptions;
        }
        return current;
    }

    // ======== RemoteAgentResponseCompat ========

    public static boolean isRemoteAgentResponseCompat() {
        return ABTestPreferences.getPreferences().getBoolean("K_REMOTE_AGENT_RESPONSE_COMPAT", false);
    }

    // ======== DisableV1SingleProcess ========

    public static boolean isDisableV1SingleProcess() {
        // Reads through ABTestPreferences; isDisableV1SingleProcessIn reads the file from a
        // supplied Context instead.
        return ABTestPreferences.getPreferences().getBoolean("K_DISABLE_V1_SINGLE_PROCESS", false);
    }

    public static boolean isDisableV1SingleProcessIn(Context context) {
        // No Context means the flag counts as off.
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("NIMSDK_GLOBAL_CONFIG", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("K_DISABLE_V1_SINGLE_PROCESS", false);
    }

    // ======== DualStackRacing ========

    public static boolean isDualStackRacingEnabled() {
        // Only the fallback flag decides the result: racing is on when the flag is false or unset.
        boolean fallback = ABTestPreferences.getPreferences().getBoolean("K_DUAL_STACK_RACING_FALLBACK", false);
        SdkLog.d("ABTestConfigHelper", "isDualStackRacingEnabled fallback: " + fallback);
        return !fallback;
    }

    public static long getDualStackRacingDelay() {
        long delay = ABTestPreferences.getPreferences().getLong("K_DUAL_STACK_RACING_DELAY", 120);
        // Values of 100 or more are used as stored; 50, for example, is logged as an error and
        // replaced by 120.
        if (delay >= 100) {
            return delay;
        } else {
            SdkLog.e("ABTestConfigHelper", "getDualStackRacingDelay: " + delay + " -> 120");
            return 120;
        }
    }

    public static long getDualStackRacingTtl() {
        long ttl = ABTestPreferences.getPreferences().getLong("K_DUAL_STACK_RACING_TTL", 600);
        // A zero or negative TTL logs an error and returns 600.
        if (ttl > 0) {
            return ttl;
        } else {
            SdkLog.e("ABTestConfigHelper", "getDualStackRacingTtl: " + ttl + " -> 600");
            return 600;
        }
    }

    public static boolean isDualStackRacingWaitAllConnections() {
        // Defaults to true when unset.
        boolean waitAll = ABTestPreferences.getPreferences().getBoolean("K_DUAL_STACK_RACING_WAIT_ALL_CONNECTIONS", true);
        SdkLog.d("ABTestConfigHelper", "isDualStackRacingEnabled: " + waitAll);
        return waitAll;
    }

    public static String getDualStackRacingPreferredFamily() {
        // Empty string when the key is absent.
        return ABTestPreferences.getPreferences().getString("K_DUAL_STACK_RACING_PREFERRED_FAMILY", "");
    }

    // ======== CrMultiLink ========

    public static String getCrMultiLinkConfig() {
        // Empty string when the key is absent.
        return ABTestPreferences.getPreferences().getString("K_CR_MULTI_LINK_CONFIG", "");
    }

    public static String getCrImMultiLinkConfig() {
        return ABTestPreferences.getPreferences().getString("K_CR_IM_MULTI_LINK_CONFIG", "");
    }

    public static boolean isCrImMultiLinkEnabled() {
        return ABTestPreferences.getPreferences().getBoolean("K_CR_IM_MULTI_LINK_ENABLED", false);
    }

    public static boolean isCrRoomLinkAsyncEnabled() {
        return ABTestPreferences.getPreferences().getBoolean("K_CR_ROOM_LINK_ASYNC_ENABLED", true);
    }

    // ======== CustomDns ========

    public static CustomDnsConfig getCustomDnsConfig() {
        // The three numeric keys are read only when enabled, and each is -1 when absent, the same
        // marker a disabled config carries.
        boolean enabled = ABTestPreferences.getPreferences().getBoolean("K_CUSTOM_DNS_ENABLED", false);
        if (enabled) {
            int features = ABTestPreferences.getPreferences().getInt("K_CUSTOM_DNS_FEATURES", -1);
            int timeout = ABTestPreferences.getPreferences().getInt("K_CUSTOM_DNS_TIMEOUT", -1);
            int chances = ABTestPreferences.getPreferences().getInt("K_CUSTOM_DNS_CHANCES", -1);
            return new CustomDnsConfig(true, features, timeout, chances);
        } else {
            // Disabled config with -1 in every numeric field, whatever else is stored.
            return new CustomDnsConfig(false, -1, -1, -1);
        }
    }

    /**
     * 检查 AbTest 的所有配置项是否已被 SDK 支持
     * @return 是否支持
     */
    public static boolean isSupported() {
        // Both checks run before they are combined, so areKeysSupported is still called when the
        // preferences themselves are unsupported.
        boolean preferencesSupported = ABTestPreferences.isSupported();
        List<String> list = new ArrayList<>();
        // The list names each key ConfigEditor writes; a key added to the editor but not listed
        // here would not be covered by this check.
        list.add("K_QUICK_LINK_TIMEOUT");
        list.add("K_QUICK_LINK_CONNECT_TIMEOUT");
        list.add("K_QUICK_LINK_LONG_TIMEOUT_AT_FIRST");
        list.add("K_QUICK_LINK_REUSE_TTL");
        list.add("K_QUICK_LINK_ENABLED");
        list.add("K_PREVENT_ANR_ENABLED");
        list.add("K_PREVENT_SERVICE_ANR_ENABLED");
        list.add("K_LOGOUT_AWAIT_SAFE_POINT_ENABLED");
        list.add("K_FCS_NEXT_ENABLED");
        list.add("K_FCS_NEXT_MULTIPART_UPLOAD_THRESHOLD_IN_MB");
        list.add("K_FCS_NEXT_FALLBACK");
        list.add("K_LINK_WEBSOCKET_PROBE_ANDROID_ENABLED");
        list.add("K_LINK_WEBSOCKET_PROBE_ANDROID_DELAY_MAX");
        list.add("K_LINK_WEBSOCKET_PROBE_ANDROID_PROBE_TIMEOUT");
        list.add("K_LINK_WEBSOCKET_PROBE_ANDROID_CONNECT_TIMEOUT");
        list.add("K_LINK_WEBSOCKET_PROBE_ANDROID_READ_TIMEOUT");
        list.add("K_LINK_WEBSOCKET_PROBE_ANDROID_WRITE_TIMEOUT");
        list.add("K_LINK_WEBSOCKET_PROBE_ANDROID_CALL_TIMEOUT");
        list.add("K_TLS_PROBE_ENABLED");
        list.add("K_TLS_PROBE_CONNECT_TIMEOUT");
        list.add("K_TLS_PROBE_RECEIVE_TIMEOUT");
        list.add("K_LINK_NEXT_ANDROID_ENABLED");
        list.add("K_LINK_NEXT_ANDROID_ON_FAILED_COUNT");
        list.add("K_LINK_NEXT_ANDROID_CONNECT_TIMEOUT");
        list.add("K_LINK_NEXT_ANDROID_SKIP_ON_ERROR");
        list.add("K_LINK_NEXT_ANDROID_MANUAL_RETRY");
        list.add("K_LINK_NEXT_ANDROID_QUIC_IDLE_TIMEOUT");
        list.add("K_LINK_NEXT_ANDROID_QUIC_CONGESTION_MODE");
        list.add("K_LINK_NEXT_ANDROID_QUIC_MIN_REDUNDANT_PACKETS");
        list.add("K_DOWNLOAD_PENALTY_ENABLED");
        list.add("K_DOWNLOAD_PENALTY_DELAY_MAX");
        list.add("K_DOWNLOAD_PENALTY_DELAY_MIN");
        list.add("K_FOREGROUND_RECONNECT_STRATEGY_ENABLED");
        list.add("K_MSG_DB_UID_GUARD_ENABLED");
        list.add("K_AGGRESSIVE_PING_ENABLED");
        list.add("K_NETWORK_TRACE_PING_COUNT");
        list.add("K_NETWORK_TRACE_PING_TIMEOUT");
        list.add("K_NETWORK_TRACE_MAX_HOP");
        list.add("K_NETWORK_TRACE_CHANCE_PER_HOP");
        list.add("K_NETWORK_TRACE_PING_IP");
        list.add("K_NETWORK_TRACE_TRACEROUTE_TIMEOUT");
        list.add("K_NETWORK_TRACE_PACKET_SIZE");
        list.add("K_REMOTE_AGENT_SLEEP_ENABLED");
        list.add("K_REMOTE_AGENT_SLEEP_LONG_MS");
        list.add("K_REMOTE_AGENT_SLEEP_SHORT_MS");
        list.add("K_UI_CONFIG_MODE");
        list.add("K_PUSH_CONFIG_MODE");
        list.add("K_REMOTE_AGENT_RESPONSE_COMPAT");
        list.add("K_DISABLE_V1_SINGLE_PROCESS");
        list.add("K_DUAL_STACK_RACING_FALLBACK");
        list.add("K_DUAL_STACK_RACING_ENABLED");
        list.add("K_DUAL_STACK_RACING_DELAY");
        list.add("K_DUAL_STACK_RACING_TTL");
        list.add("K_DUAL_STACK_RACING_WAIT_ALL_CONNECTIONS");
        list.add("K_DUAL_STACK_RACING_PREFERRED_FAMILY");
        list.add("K_CR_MULTI_LINK_CONFIG");
        list.add("K_CR_MULTI_LINK_LBS_TIMEOUT");
        list.add("K_CR_IM_MULTI_LINK_ENABLED");
        list.add("K_CR_IM_MULTI_LINK_CONFIG");
        list.add("K_V2_ROOM_LINK_LBS_REUSE_MODE");
        list.add("K_CR_ROOM_LINK_ASYNC_ENABLED");
        list.add("K_CUSTOM_DNS_ENABLED");
        list.add("K_CUSTOM_DNS_FEATURES");
        list.add("K_CUSTOM_DNS_TIMEOUT");
        list.add("K_CUSTOM_DNS_CHANCES");
        // The result is true only when the preferences are supported and areKeysSupported accepts
        // the whole list.
        boolean keysSupported = ABTestPreferences.areKeysSupported(list);
        return preferencesSupported && keysSupported;
    }

    public static boolean checkConfigKeysSupported() {
        // Returns true unconditionally, independent of isSupported.
        return true;
    }

    public static long clampProbeTimeout(long value) {
        // Accepts 1000 to 60000 inclusive. Anything outside, low or high, becomes 60000 rather
        // than the nearest bound, so 999 gives 60000.
        return (value >= 1000 && value <= 60000) ? value : 60000;
    }

    private static int clampNetworkTraceValue(int value, int min, int max, int defaultValue) {
        // Out-of-range values map to the default rather than the nearest bound and are logged as
        // errors; value 0 with min 1, max 3 and default 1 returns 1.
        if (value < min || value > max) {
            SdkLog.e("ABTestConfigHelper", "clampNetworkTraceValue: " + value + " -> " + defaultValue + " (min=" + min + ", max=" + max + ")");
            return defaultValue;
        }
        return value;
    }

    private static String getPingIpOrDefault(String value) {
        // Null and empty both count as unset.
        return TextUtils.isEmpty(value) ? getDefaultPingIp() : value;
    }

    private static boolean isMainlandChinaTimezone() {
        // Any Throwable from the time-zone lookup is logged and treated as a zone outside the
        // listed ones.
        try {
            TimeZone timeZone = TimeZone.getDefault();
            if (timeZone != null) {
                String timeZoneId = timeZone.getID();
                if (!TextUtils.isEmpty(timeZoneId)) {
                    // Trimmed and lower-cased so the comparison ignores case and surrounding
                    // spaces; for example, " Asia/Shanghai" matches.
                    String normalized = timeZoneId.trim().toLowerCase();
                    return "asia/shanghai".equals(normalized)
                            || "asia/beijing".equals(normalized)
                            || "asia/chongqing".equals(normalized)
                            || "asia/urumqi".equals(normalized)
                            || "asia/kashgar".equals(normalized)
                            || "asia/harbin".equals(normalized);
                }
            }
        } catch (Throwable throwable) {
            SdkLog.d("ABTestConfigHelper", "isMainlandChinaTimezone error", throwable);
        }
        // Reached for a null zone, an empty ID, or after an exception.
        return false;
    }

    /**
     * Setters and getters both fall back to these defaults, so the write and read paths agree.
     */
    public static int getDefaultPingCount() {
        return 1;
    }

    public static int getDefaultPingTimeout() {
        return 5;
    }

    public static int getDefaultMaxHop() {
        return 30;
    }

    public static int getDefaultChancePerHop() {
        return 1;
    }

    public static int getDefaultTracerouteTimeout() {
        return 1;
    }

    public static int getDefaultPacketSize() {
        // Used by setNetworkTracePacketSize when the size is outside 1 to 1024.
        return 64;
    }
}
