/*
 * Reuse modes with the ints 0 and 1; isValidValue checks an int by scanning the modes, so 1 passes
 * and 2 fails.
 */
package com.netease.nimlib.sdk;

/** Whether a room link reuses the IM link's LBS answer. */
public enum V2RoomLinkLbsReuseMode {
    NONE(0), REUSE(1);

    private final int value;

    V2RoomLinkLbsReuseMode(int value) {
        this.value = value;
    }

    public static boolean isValidValue(int value) {
        for (V2RoomLinkLbsReuseMode mode : values()) {
            if (mode.value == value) {
                return true;
            }
        }
        return false;
    }
}
