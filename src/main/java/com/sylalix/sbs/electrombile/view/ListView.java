/*
 * A ListView that measures at the full height of all its rows instead of its parent's limit. It
 * can then sit inside a scrolling parent, which does the scrolling.
 */
package com.sylalix.sbs.electrombile.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在可滚动容器里的 ListView：按全部条目的高度测量，自身不滚动
 */
public class ListView extends android.widget.ListView {

    public ListView(Context context) {
        super(context);
    }

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits a MeasureSpec's size bits; with
        // AT_MOST the list measures its rows and takes their total height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
