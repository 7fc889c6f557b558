// Stand-in for TopOn's ad error: TopOn's code with the network's code and message.
package com.anythink.core.api;

public class AdError {
    public final String code;
    public final String platformCode;
    public final String platformMessage;

    AdError(String code, String platformCode, String platformMessage) {
        this.code = code;
        this.platformCode = platformCode;
        this.platformMessage = platformMessage;
    }
}
