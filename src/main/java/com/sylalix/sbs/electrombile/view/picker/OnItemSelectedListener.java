/*
 * Fired by a WheelView when a touch ends on a different index than the one it started on.
 */
package com.sylalix.sbs.electrombile.view.picker;

/**
 * 滚轮选中项改变（用户拖动或点击后）
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
