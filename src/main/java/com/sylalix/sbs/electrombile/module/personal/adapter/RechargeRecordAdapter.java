/*
 * Binds recharge order records to list rows. Each value gets a localised label prefix: device id,
 * payment method, amount followed by a yuan sign, formatted order time, and plan text.
 */
package com.sylalix.sbs.electrombile.module.personal.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.module.personal.bean.RechargeList;
import com.sylalix.sbs.electrombile.utils.TimeUtil;

public class RechargeRecordAdapter extends BaseQuickAdapter<RechargeList.DataBean, BaseViewHolder> {

    /**
     * No context is passed in; convert uses the mContext the library adapter provides.
     */
    public RechargeRecordAdapter() {
        super(R.layout.listview_item_recharge_record, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, RechargeList.DataBean item) {
        helper.setText(R.id.tv_deviceId, mContext.getString(R.string.device_id) +": " +item.getDeviceid());
        // Only the exact code "zfb" shows Alipay; any other value, including null, is shown as
        // WeChat pay.
        if ("zfb".equals(item.getPaytype())) {
            helper.setText(R.id.tv_pay_type,mContext.getString(R.string.alipay));
        } else {
            helper.setText(R.id.tv_pay_type, mContext.getString(R.string.wechat_pay_type));
        }
        helper.setText(R.id.tv_total_price, mContext.getString(R.string.top_up_amount)+ ": " + item.getTotal_price() + "￥");
        // The raw order time is converted by TimeUtil.time2str3 before display.
        helper.setText(R.id.tv_recharge_time, mContext.getString(R.string.prepaid_phone_time)+ ": " + TimeUtil.time2str3(item.getOrder_time()));
        helper.setText(R.id.tv_package, mContext.getString(R.string.prepaid_phone_plans)+ ": " + item.getText());
    }



}
