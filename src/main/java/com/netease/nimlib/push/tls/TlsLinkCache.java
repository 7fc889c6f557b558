/*
 * Keeps the TLS links parsed from the "common.tlslink" array of an LBS response, hands out the
 * head link for probing, and tracks which host and port pairs are being probed. The list is filled
 * by updateFromLbs, either from the LBS listener on a 200 response or lazily from the per-account
 * preferences cache or the last LBS response when the list is empty. reserveCurrentLink pops the
 * head and records its key, and onProbeFinished releases the key. A successful probe on the
 * current config pauses handout until the next config arrives. A version counter, bumped for each
 * parsed config, lets finishes from older reservations be ignored, and every instance method that
 * touches this state is synchronized on the instance.
 */
package com.netease.nimlib.push.tls;

import android.text.TextUtils;
import android.util.Pair;

import com.netease.nimlib.SdkContext;
import com.netease.nimlib.biz.BizPreferences;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.net.lbs.LbsManager;
import com.netease.nimlib.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * TLSlink cache and current link selector.
 */
public class TlsLinkCache {

    private static final String TAG = "TlsLinkCache";

    /**
     * Created lazily by getInstance with the LBS listener and the preferences cache both on; the
     * package-private constructor can build instances without either.
     */
    private static TlsLinkCache instance;

    /**
     * Links in response order; the head is the current link, and each reservation removes it, so
     * the list shrinks by one per probe until a new config replaces it.
     */
    private final List<TlsLink> links = new ArrayList<>();

    /**
     * Host and port keys of links reserved and not yet finished; Pair compares both elements, so
     * two distinct TlsLink objects with the same host and port collide.
     */
    private final Set<Pair<String, Integer>> probingLinks = new HashSet<>();

    /**
     * Once a TLS probe succeeds, keep current TLS config probing paused until a new LBS config arrives.
     **/
    private boolean probeSucceeded = false;

    /**
     * Never reset to false, so loadFromCache does its work at most once per instance; it is also
     * set by every successful updateFromLbs.
     */
    private boolean lbsLoaded = false;

    /**
     * Reservations carry this value so onProbeFinished can tell a finish for the current config
     * from one for an older config.
     */
    private long version = 0;

    /**
     * When false, preferences are neither read nor written, and lbsLoaded is set only by
     * updateFromLbs.
     */
    private final boolean cacheEnabled;

    public static synchronized TlsLinkCache getInstance() {
        if (instance == null) {
            instance = new TlsLinkCache();
        }
        return instance;
    }

    /**
     * The listener ignores non-200 codes; if registration throws, the error is logged and the
     * instance still works through the cache and explicit updateFromLbs calls.
     */
    TlsLinkCache(boolean registerLbs, boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;

        if (registerLbs) {
            try {
                LbsManager.getInstance().addResponseListener((code, response) -> {
                    NimLog.d(TAG, TlsLogFormatter.format("onGetLbsResponse: " + code + " " + response));
                    if (code != 200) {
                        return;
                    }
                    updateFromLbs(response);
                });
            } catch (Throwable tr) {
                NimLog.e(TAG, TlsLogFormatter.format("register lbs response failed"), tr);
            }
        }
    }

    private TlsLinkCache() {
        this(true, true);
    }

    /**
     * Returns the head without removing it, resetting its connected flag and taking the IP version
     * from the SDK options on each call; returns null after a success on this config, or when no
     * link exists even after the lazy load.
     */
    public synchronized TlsLink getCurrentLink() {
        if (probeSucceeded) {
            NimLog.d(TAG, TlsLogFormatter.format("getCurrentLink null as current tlslink config already probe succeed"));
            return null;
        }

        // Nothing in memory yet: fall back to the persisted or last LBS response.
        if (CollectionUtils.isEmpty(links)) {
            // loadFromCache may call the synchronized updateFromLbs; Java monitors are reentrant,
            // so this nested call does not block.
            loadFromCache();
        }

        TlsLink link;
        if (!CollectionUtils.isEmpty(links)) {
            link = links.get(0);
            link.setConnected(false);
            link.setIpVersion(SdkContext.getOptions().getIpVersion());
            NimLog.d(TAG, TlsLogFormatter.format("getCurrentLink: " + link.getAddress() + ", version=" + version));
        } else {
            link = null;
            NimLog.d(TAG, TlsLogFormatter.format("getCurrentLink null"));
        }
        return link;
    }

    /**
     * True when nothing has been loaded yet (so the task's reservation will run the lazy load) or
     * when links remain. Example: a config with 2 links, after 2 reservations, gives an empty list
     * with lbsLoaded true, so this returns false.
     */
    public synchronized boolean needsRefresh() {
        if (probeSucceeded) {
            return false;
        }
        return !lbsLoaded
                    || !CollectionUtils.isEmpty(links);
    }

    /**
     * Remove TLS address before probing it, to avoid reusing it after probe finishes.
     *
     * Pop the current TLS address before probing to avoid reusing it for multiple attempts.
     **/
    public synchronized Reservation reserveCurrentLink() {
        // Going through getCurrentLink means the success pause and the lazy load apply here too.
        TlsLink link = getCurrentLink();
        if (link == null) {
            return Reservation.empty(version);
        }

        Pair<String, Integer> key = newLinkKey(link.host, link.port);
        // The key can already be taken when a config lists the same host and port twice, or when a
        // new config repeats one still in flight; the head is then left in place and the
        // reservation has probe false, so the caller skips the socket probe.
        if (probingLinks.contains(key)) {
            NimLog.d(TAG, TlsLogFormatter.format("reserveCurrentLink skip duplicate probing link: " + link.getAddress()));
            return Reservation.reserveDuplicate(link, version);
        }

        probingLinks.add(key);
        // Removing the link before the probe runs makes a concurrent task get the next link
        // instead.
        links.remove(0);
        NimLog.d(TAG, TlsLogFormatter.format("remove reserved tlslink: " + link.getAddress()));
        NimLog.d(TAG, TlsLogFormatter.format("reserveCurrentLink success: " + link.getAddress() + ", version=" + version));
        return Reservation.reserve(link, version);
    }

    /**
     * Tries the per-account preferences entry first, then LbsManager's last response; lbsLoaded is
     * set first, so an empty or unparsable source is not retried.
     */
    private void loadFromCache() {
        if (cacheEnabled && !lbsLoaded) {
            lbsLoaded = true;
            String response = BizPreferences.getSharedPreferences().getString(cacheKey(), "");
            NimLog.d(TAG, TlsLogFormatter.format("onGetLbsResponse from tls cache:" + response));
            if (TextUtils.isEmpty(response)) {
                response = LbsManager.getInstance().getLastResponse();
                NimLog.d(TAG, TlsLogFormatter.format("onGetLbsResponse from last lbs response:" + response));
            }
            if (!TextUtils.isEmpty(response)) {
                updateFromLbs(response);
            }
        }
    }

    /**
     * Keeps only entries that are valid and have a port above 0. A missing "common" or "tlslink"
     * gives an empty list, which still counts as loaded and bumps the version. If anything throws,
     * the links, flags and version stay as they were and the response is not persisted.
     */
    public synchronized void updateFromLbs(String response) {
        NimLog.d(TAG, TlsLogFormatter.format("onGetLbsResponse:" + response));
        NimLog.d(TAG, TlsLogFormatter.format("onGetLbsResponse before update:" + CollectionUtils.toString(links)));
        try {
            // A missing tlslink is stored as an empty config.
            JSONObject config = new JSONObject(response);
            JSONObject common = config.optJSONObject("common");
            JSONArray tlslinkArray = common == null ? null : common.optJSONArray("tlslink");
            if (tlslinkArray == null) {
                NimLog.e(TAG, TlsLogFormatter.format("onGetLbsResponse tlslink is null, update as empty config"));
                tlslinkArray = new JSONArray();
            }
            NimLog.d(TAG, TlsLogFormatter.format("onGetLbsResponse tlslink count:" + tlslinkArray.length()));
            List<TlsLink> parseLinks = new ArrayList<>();
            for (int i = 0; i < tlslinkArray.length(); i++) {
                TlsLink link = new TlsLink(tlslinkArray.getString(i));
                if (link.isValid() && link.port > 0) {
                    NimLog.d(TAG, TlsLogFormatter.format("parse tlslink success: " + link.getAddress()));
                    parseLinks.add(link);
                } else {
                    NimLog.e(TAG, TlsLogFormatter.format("skip invalid tlslink: " + tlslinkArray.optString(i)));
                }
            }

            // The swap happens only after the whole array is parsed, so a failure partway leaves
            // the old list intact.
            links.clear();
            links.addAll(parseLinks);
            lbsLoaded = true;

            // A new LBS TLS config reopens TLS probing.
            probeSucceeded = false;
            // Reservations taken before this point now count as stale in onProbeFinished.
            version++;
            if (cacheEnabled) {
                // commit writes synchronously while this lock is held.
                BizPreferences.getSharedPreferences().edit().putString(cacheKey(), response).commit();
            }
        } catch (Throwable tr) {
            NimLog.e(TAG, TlsLogFormatter.format("onGetLbsResponse:" + response), tr);
        }
        NimLog.d(TAG, TlsLogFormatter.format("onGetLbsResponse after update:" + CollectionUtils.toString(links) + ", version=" + version));
    }

    /**
     * The key is released even for stale versions, so a later config can probe that host and port
     * again; only a success on the current version sets probeSucceeded. Example: reserved at
     * version 3, an LBS update moves to version 4, then the probe succeeds: the key is removed and
     * probeSucceeded stays false.
     */
    public synchronized void onProbeFinished(Reservation reservation, boolean success) {
        // Empty and duplicate reservations reserved nothing, so there is nothing to release; the
        // first holder's key stays until its own probe finishes.
        if (reservation == null || reservation.link == null || reservation.duplicate) {
            return ;
        }

        Pair<String, Integer> key = newLinkKey(reservation.link.host, reservation.link.port);
        probingLinks.remove(key);
        if (reservation.version != version) {
            NimLog.d(TAG, TlsLogFormatter.format("ignore old tls probe finish, reservationVersion=" + reservation.version
                    + ", currentVersion=" + version));
            return ;
        }

        // Once current TLS config has at least one successful link, wait for the next
        // latest published LBS TLS config before probing again.
        if (success) {
            probeSucceeded = true;
        }
        NimLog.d(TAG, TlsLogFormatter.format("onTlsLinkProbeFinished: success=" + success
                + ", address=" + reservation.link.getAddress()
                + ", remain=" + CollectionUtils.toString(links) + ", version=" + version));
    }

    /**
     * The key is per account, so each account keeps its own cached response.
     */
    private static String cacheKey() {
        return "TLS_CachedLbsResponse_" + SdkContext.getAccount();
    }

    private static Pair<String, Integer> newLinkKey(String host, int port) {
        return new Pair<>(host, port);
    }

    /**
     * Result of reserveCurrentLink in one of three forms: reserved (link set, probe true),
     * duplicate (link set, probe false), or empty (null link). Only a reserved one holds a probing
     * key for onProbeFinished to release.
     */
    public static class Reservation {

        private final TlsLink link;

        private final long version;

        private final boolean probe;

        private final boolean duplicate;

        private Reservation(TlsLink link, long version, boolean probe, boolean duplicate) {
            this.link = link;
            this.version = version;
            this.probe = probe;
            this.duplicate = duplicate;
        }

        static Reservation reserve(TlsLink link, long version) {
            return new Reservation(link, version, true, false);
        }

        static Reservation reserveDuplicate(TlsLink link, long version) {
            return new Reservation(link, version, false, true);
        }

        static Reservation empty(long version) {
            return new Reservation(null, version, false, false);
        }

        public TlsLink getLink() {
            return link;
        }

        public boolean getProbe() {
            return probe;
        }
    }

}
