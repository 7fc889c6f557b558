/*
 * Horizontal RecyclerView of category tabs. Setup order is builder, then addItem for each tab and
 * setItemClickListener, then build. build gives the Builder's colors and sizes to the adapter,
 * attaches it, selects selectTab, and follows ViewPager2 page changes when a pager is set. items
 * holds the selection: select marks exactly one entry and hands the whole list to the adapter. A
 * tab click selects the tab, moves the pager, then notifies the listener, so tabs and pager stay
 * in step both ways.
 */
package com.teltalor.sdk.videocsj.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.teltalor.sdk.R;
import com.teltalor.sdk.videocsj.adapter.DjxCategoryAdapter;
import com.teltalor.sdk.videocsj.bean.DjxCategoryData;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import unnamed.JsonLogger;

/** 横向分类标签栏：与 ViewPager2 同步选中页，点击标签切页。 */
public class DjxCategoryTabLayoutView extends RecyclerView {
    private final DjxCategoryAdapter adapter = new DjxCategoryAdapter();
    private final List<DjxCategoryData> items = new ArrayList<>();
    /**
     * Replaced by builder(); the decoration and click handler read it when they run, so they
     * follow the current Builder.
     */
    private Builder builder = new Builder();
    private OnTabClickListener clickListener;

    public DjxCategoryTabLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        // Space goes left of every tab except the first, so the row starts flush; tabSpace in dp
        // is converted through dpToPx on each layout.
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.left = JsonLogger.INSTANCE.dpToPx(getContext(), builder.tabSpace);
                }
            }
        });
        adapter.setOnItemClickListener((position, item) -> {
            select(position);
            // Changing the page also fires the callback registered in build, which selects the tab
            // again and scrolls it into view.
            if (builder.viewPager != null) builder.viewPager.setCurrentItem(position);
            if (clickListener != null) clickListener.onTabClick(position);
            // Unit.INSTANCE meets the Kotlin function type of the adapter's click listener.
            return Unit.INSTANCE;
        });
    }

    /** 换用新的样式，清空标签；之后 addItem、setItemClickListener，最后 build。 */
    public DjxCategoryTabLayoutView builder(Builder builder) {
        this.builder = builder;
        // Clearing the list lets builder() start a fresh set of tabs; the adapter keeps showing
        // its old data until build or select runs.
        items.clear();
        return this;
    }

    public DjxCategoryTabLayoutView addItem(String title) {
        items.add(new DjxCategoryData(false, title));
        return this;
    }

    public DjxCategoryTabLayoutView setItemClickListener(OnTabClickListener listener) {
        clickListener = listener;
        return this;
    }

    public void build() {
        adapter.setSelectTextColor(builder.selectedColor);
        adapter.setUnSelectTextColor(builder.unselectedColor);
        adapter.setSelectTextSize(builder.selectedTextSize);
        adapter.setUnSelectTextSize(builder.unselectedTextSize);
        setAdapter(adapter);
        // A selectTab out of range, such as 5 with three tabs, leaves every tab unselected.
        select(builder.selectTab);
        if (builder.viewPager != null) {
            builder.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    select(position);
                    scrollToPosition(position);
                }
            });
        }
    }

    public int getTabCount() {
        return items.size();
    }

    private void select(int position) {
        // For example, position 2 of four tabs sets the flags false, false, true, false; the same
        // list object goes to the adapter every time.
        for (int i = 0; i < items.size(); i++) items.get(i).setSelect(i == position);
        adapter.setNewData(items);
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public static class Builder {
        private int selectedColor = R.color.black;
        private int unselectedColor = R.color.black;
        private float selectedTextSize = 20f;
        private float unselectedTextSize = 16f;
        /**
         * Starts at 0, so the first tab is selected unless this is set.
         */
        private int selectTab;
        private ViewPager2 viewPager;
        /**
         * Starts at 0 dp, so the tabs touch unless this is set.
         */
        private float tabSpace;

        /** 颜色资源 id */
        public Builder setSelectedColor(int colorRes) {
            selectedColor = colorRes;
            return this;
        }

        /** 颜色资源 id */
        public Builder setUnselectedColor(int colorRes) {
            unselectedColor = colorRes;
            return this;
        }

        /** dp */
        public Builder setSelectedTextSize(float size) {
            selectedTextSize = size;
            return this;
        }

        /** dp */
        public Builder setUnselectedTextSize(float size) {
            unselectedTextSize = size;
            return this;
        }

        public Builder setSelectTab(int position) {
            selectTab = position;
            return this;
        }

        public Builder setViewPager(ViewPager2 viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        /** 标签间距，dp */
        public Builder setTabSpace(float space) {
            tabSpace = space;
            return this;
        }
    }
}
