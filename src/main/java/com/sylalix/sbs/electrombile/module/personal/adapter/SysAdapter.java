/*
 * Fills each system notice row with its title, subtitle and date, and enlarges all three texts on
 * one specific screen size.
 */
package com.sylalix.sbs.electrombile.module.personal.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sylalix.sbs.electrombile.Constant.StaticVariable;
import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.module.personal.bean.SystemDetail;

/** 内容：系统说明Adapter
 */

public class SysAdapter extends BaseQuickAdapter<SystemDetail, BaseViewHolder> {

    public SysAdapter() {
            super(R.layout.sys_details_item, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, SystemDetail item) {
            TextView tv_title_item = helper.getView(R.id.tv_title_item);
            TextView tv_subtitle_item = helper.getView(R.id.tv_subtitle_item);
            TextView tv_date = helper.getView(R.id.tv_date);
            // Only the title is trimmed, and only when it is non-null; a null title is not set at
            // all.
            if (item.getTitle() != null) {
                tv_title_item.setText(item.getTitle().trim());
            }
            tv_subtitle_item.setText(item.getSubtitle());
            tv_date.setText(item.getDate());

            // Both stored dimensions must match exactly, 480 by 854, for the enlargement to apply.
            // Each text then becomes 20 scaled pixels, and any other screen size keeps the
            // layout's sizes.
            if (StaticVariable.screen_width == 480 && StaticVariable.screen_height == 854) {
                tv_title_item.setTextSize(20);
                tv_subtitle_item.setTextSize(20);
                tv_date.setTextSize(20);
            }

        }

}
