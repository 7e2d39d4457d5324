/*
 * Maps a popup gravity and an enter/exit flag to a slide animation resource; only Gravity.BOTTOM
 * is handled, so any other gravity returns -1.
 */
package com.sylalix.sbs.electrombile.utils;

import android.view.Gravity;

import com.sylalix.sbs.electrombile.R;

/**
 * 底部弹出效果动画
 */
public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * @param gravity  弹出位置
     * @param isInAnim 是否为进入动画
     * @return 动画资源id，不支持的位置返回 -1
     */
    public static int getAnimationResource(int gravity, boolean isInAnim) {
        switch (gravity) {
            case Gravity.BOTTOM:
                // For example, Gravity.BOTTOM with isInAnim false returns R.anim.slide_out_bottom.
                return isInAnim ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
        }

        return INVALID;
    }
}
