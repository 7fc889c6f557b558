/*
 * Ad placement kinds, each with a fixed int code read through getCode; the ad classes here give
 * one to FloorAdLoader.
 */
package com.teltalor.sdk.datasource.bean;

/** 广告展示位置。 */
public enum PostionEnum {
    TYPE_splash(1),
    TYPE_interaction(2),
    TYPE_banner(3);

    private final int code;

    PostionEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
