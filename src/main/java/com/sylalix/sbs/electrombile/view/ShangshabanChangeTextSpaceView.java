/*
 * A TextView that sets letter spacing to 0.1 em in each constructor. The spacing therefore applies
 * whether the view is built in code or inflated from XML; setLetterSpacing needs API level 21 or
 * higher.
 */
package com.sylalix.sbs.electrombile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 字间距加宽的标题文字
 */
public class ShangshabanChangeTextSpaceView extends TextView {
    // 字间距，单位 em
    private static final float SPACING = 0.1f;

    public ShangshabanChangeTextSpaceView(Context context) {
        super(context);
        setLetterSpacing(SPACING);
    }

    public ShangshabanChangeTextSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLetterSpacing(SPACING);
    }

    public ShangshabanChangeTextSpaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLetterSpacing(SPACING);
    }
}
