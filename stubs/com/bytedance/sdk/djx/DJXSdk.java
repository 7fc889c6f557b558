// Stand-in for the drama content service's SDK (a server and player that can't be had): init keeps the
// app's config JSON, start checks it, and the factory and service serve the stand-in's plain catalogue
// (DJXCatalogue) and plain widgets.
package com.bytedance.sdk.djx;

import android.content.Context;

import com.bytedance.sdk.djx.model.DJXError;

import org.json.JSONException;
import org.json.JSONObject;

public final class DJXSdk {
    private static String configJson;
    private static boolean started;

    private DJXSdk() {
    }

    public static void init(Context context, String json, DJXSdkConfig config) {
        configJson = json;
    }

    /** Starts with the config JSON of init: it must be a JSON object. */
    public static void start(StartListener listener) {
        if (configJson == null) {
            listener.onStartComplete(false, "not initialized", new DJXError(-1, "not initialized"));
            return;
        }
        try {
            new JSONObject(configJson);
            started = true;
            listener.onStartComplete(true, null, null);
        } catch (JSONException e) {
            listener.onStartComplete(false, "bad config", new DJXError(-2, e.getMessage()));
        }
    }

    public static boolean isStartSuccess() {
        return started;
    }

    public static IDJXWidgetFactory factory() {
        return new IDJXWidgetFactory();
    }

    public static IDJXService service() {
        return new IDJXService();
    }

    public interface StartListener {
        void onStartComplete(boolean isSuccess, String message, DJXError error);
    }
}
