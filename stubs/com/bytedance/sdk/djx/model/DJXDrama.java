// Stand-in for a drama of the drama service: status 0 is complete; index is the episode to start at.
package com.bytedance.sdk.djx.model;

public class DJXDrama {
    public final long id;
    public final String title;
    public final String category;
    public final int total;
    public final int status;
    public final int index = 1;
    public final String coverImage = "";
    public final String desc;

    public DJXDrama(long id, String title, String category, int total, int status) {
        this.id = id;
        this.title = title;
        this.category = category;
        this.total = total;
        this.status = status;
        this.desc = title + "的简介";
    }
}
