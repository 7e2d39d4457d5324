package com.sylalix.sbs.electrombile.module.device.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * Called after the row's default binding, so any changes made here override it for that row.
 */
public interface IViewChangedListener {
	/**
	 * 回调该接口，可以更改View的状态。<br/>
	 *      注意：由于ViewHolder持有子View的直接引用，所以当重复使用convertView时，要注意对相关View进行及时复位。
	 * @param datas 相应List的数据源
	 * @param position 当前条目在View中的position
	 * @param convertView 直接与条目对应的View，convertView.getTag()即为ViewHolder
	 * @param holder 当前条目的ViewHolder，可以获得convertView下所有含有ID的子View引用
	 * @param parent 顶层的父布局
	 */
	void onChangeView(List<? extends Map<String, ?>> datas, int position, View convertView, ViewHolder holder, ViewGroup parent);
}
