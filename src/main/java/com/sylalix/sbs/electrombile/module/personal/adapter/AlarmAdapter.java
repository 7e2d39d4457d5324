/*
 * Binds alarm event items to list rows, showing the title, the occurrence time, an optional
 * processing time and a status label. The label's colour depends on which of four localised status
 * strings it matches. These status strings are resolved once in the constructor from the given
 * context.
 */
package com.sylalix.sbs.electrombile.module.personal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.module.personal.bean.InfoDetail;

public class AlarmAdapter extends BaseQuickAdapter<InfoDetail, BaseViewHolder> {
    Context mContext = null;

    /**
     * Order matters for the colouring: entries 0 and 2 are the "undo" statuses shown in red, and 1
     * and 3 are the "done" statuses shown in dark grey. A subtitle matching none of the four gets
     * no colour change.
     */
    String []  statues ;
    public AlarmAdapter(Context context) {
        // Passing null as data starts the adapter with no items.
        super(R.layout.alarm_list_item, null);
        mContext = context;
        statues = new String[]{mContext.getString(R.string.event_statue_undo_1),
                mContext.getString(R.string.event_statue_done_1),
                mContext.getString(R.string.event_statue_undo_2),
                mContext.getString(R.string.event_statue_done_2)
        };
    }

    @Override
    protected void convert(BaseViewHolder helper, InfoDetail item) {
        TextView tv_end_date = helper.getView(R.id.tv_end_date);
        TextView tv_subtitle_item = helper.getView(R.id.tv_status);
        tv_subtitle_item.setText(item.getSubtitle());


        helper.setText(R.id.tv_title_item, item.getTitle());
        helper.setText(R.id.tv_date, mContext.getString(R.string.time_of_occurrence) + "：" +item.getDate());
        // An empty or null end date hides the processing-time line entirely rather than showing a
        // label with no value.
        if (TextUtils.isEmpty(item.getEndDate())) {
            tv_end_date.setVisibility(View.GONE);
        } else {
            tv_end_date.setVisibility(View.VISIBLE);
            tv_end_date.setText(mContext.getString(R.string.the_processing_time) + "：" + item.getEndDate());
        }
        //根据状态设置不同的颜色
        if (statues[0].equals(item.getSubtitle())) {
            tv_subtitle_item.setTextColor(0xFFFF0000);
        } else if  (statues[1].equals(item.getSubtitle())) {
            tv_subtitle_item.setTextColor(0xFF323232);
        }else if  (statues[2].equals(item.getSubtitle())) {
            tv_subtitle_item.setTextColor(0xFFFF0000);
        }else if  (statues[3].equals(item.getSubtitle())) {
            tv_subtitle_item.setTextColor(0xFF323232);
        }
    }


}
