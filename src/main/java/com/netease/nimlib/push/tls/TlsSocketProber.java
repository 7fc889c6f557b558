/*
 * Probes a TlsLink in two timed steps: a plain TCP connect, then a TLS handshake over that socket.
 * It returns at the first failure with that step's code. Only completed steps are added to the
 * report, and the timeouts are read from the policy on each probe.
 */
package com.netease.nimlib.push.tls;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/** Probes a TLS link: a TCP connect, then a TLS handshake that checks the host's certificate. */
public class TlsSocketProber {
    private final TimeoutPolicy timeouts;

    public TlsSocketProber(TimeoutPolicy timeouts) {
        this.timeouts = timeouts;
    }

    public TlsProbeResult probe(TlsLink link, TlsProbeReport report) {
        long start = SystemClock.elapsedRealtime();
        try (Socket socket = new Socket()) {
            try {
                // The connect timeout is cast to int milliseconds; under java.net.Socket, 0 means
                // wait without limit.
                socket.connect(new InetSocketAddress(link.host, link.port), (int) timeouts.getConnectTimeout());
            } catch (IOException e) {
                return TlsProbeResult.create(-101, "tcp connect failed: " + link.getAddress(), e);
            }
            report.addStep("connect", SystemClock.elapsedRealtime() - start);
            start = SystemClock.elapsedRealtime();
            try {
                // Set on the plain socket before wrapping, so the read timeout also bounds each
                // read inside the handshake.
                socket.setSoTimeout((int) timeouts.getReadTimeout());
                try (SSLSocket tls = (SSLSocket) SSLContext.getDefault().getSocketFactory()
                        .createSocket(socket, link.getTargetHost(), link.port, true)) {
                    SSLParameters parameters = tls.getSSLParameters();
                    // HTTPS endpoint identification makes the handshake fail when the certificate
                    // does not match the target host, not only when its chain is untrusted.
                    parameters.setEndpointIdentificationAlgorithm("HTTPS");
                    tls.setSSLParameters(parameters);
                    tls.startHandshake();
                    report.addStep("handshake", SystemClock.elapsedRealtime() - start);
                    return TlsProbeResult.create(0, "tls handshake success: " + tls.getSession().getProtocol());
                }
            } catch (Exception e) {
                return TlsProbeResult.create(-102, "tls handshake failed: " + link.getAddress(), e);
            }
        } catch (IOException e) {
            return TlsProbeResult.create(-101, "tcp socket failed: " + link.getAddress(), e);
        }
    }

    public interface TimeoutPolicy {
        long getConnectTimeout();

        long getReadTimeout();
    }
}
