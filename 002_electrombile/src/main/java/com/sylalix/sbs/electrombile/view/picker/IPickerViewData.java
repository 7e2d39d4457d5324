package com.sylalix.sbs.electrombile.view.picker;

/**
 * 选择器条目显示的文字（没有实现时用 toString()）
 */
public interface IPickerViewData {
    String getPickerViewText();
}
