/*
 * Wheel adapter over the inclusive range minValue to maxValue, where item i is minValue + i. Each
 * value is returned as a string, passed through String.format when a format is given. Example: 1
 * to 12 with "%02d" has 12 items, and index 0 gives "01".
 */
package com.sylalix.sbs.electrombile.view.picker;

import com.sylalix.sbs.electrombile.view.wheel.WheelAdapter;

/**
 * 数字滚轮：第 i 项为 min + i，可带格式（如 "%02d"）
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public Object getItem(int index) {
        // An out-of-range index yields an empty string rather than an exception.
        if (index < 0 || index >= getItemsCount()) {
            return "";
        }
        int value = minValue + index;
        return format == null ? Integer.toString(value) : String.format(format, value);
    }
}
