/*
 * A fixed list of SDK error codes, each paired with a Chinese message.
 */
package com.teltalor.sdk.datasource.bean;

/** SDK 错误码及其说明。 */
public enum ErrorCodeEnum {
    POSITION_FAIL(20001, "广告位信息获取失败"),
    NO_AD(20002, "暂无可展示的广告"),
    /**
     * The codes are not consecutive: 20009 follows 20002.
     */
    RENDER_FAIL(20009, "广告渲染失败");

    private final int code;
    private final String content;

    ErrorCodeEnum(int code, String content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
