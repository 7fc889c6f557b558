// Stand-in for the Kuaishou app-download listener.
package com.kwad.sdk.api;

public interface KsAppDownloadListener {
    void onIdle();

    void onDownloadStarted();

    void onDownloadFinished();

    void onProgressUpdate(int progress);

    void onInstalled();

    void onDownloadFailed();
}
