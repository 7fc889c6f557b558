// Stand-in for the drama player widget: which episode plays, and a jump to another.
package com.bytedance.sdk.djx;

public interface IDJXDramaDetailWidget extends IDJXWidget {
    int getCurrentDramaIndex();

    void setCurrentDramaIndex(int index);
}
