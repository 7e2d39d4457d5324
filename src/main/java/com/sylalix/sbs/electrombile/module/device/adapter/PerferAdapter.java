/*
 * A SimpleAdapter whose getView binds each row itself and then lets an optional listener restyle
 * it. A row is inflated only when no recycled view is given. LoadViewDataUtil caches the row's
 * views in a ViewHolder on its tag and copies map values into them. Since cached views keep their
 * state across reuse, the listener must reset anything it changes.
 */
package com.sylalix.sbs.electrombile.module.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class PerferAdapter extends SimpleAdapter {

    private LayoutInflater mInflater;
    private List<? extends Map<String, ?>> mDatas;
    private int[] mTo;
    private String[] mFrom;
    private int mResource;
    private IViewChangedListener mListener;
    public PerferAdapter(Context context, List<? extends Map<String, ?>> data,
                         int resource, String[] from, int[] to, IViewChangedListener listener) {
        super(context, data, resource, from, to);
        mDatas = data;
        mFrom = from;
        mTo = to;
        mResource = resource;
        mInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mListener = listener;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<? extends Map<String, ?>> dataSet = mDatas;

        // A recycled row is reused as is, and its cached holder is found again through the tag.
        convertView = convertView == null ? mInflater.inflate(mResource, parent, false) : convertView;
        ViewHolder holder = LoadViewDataUtil.loadDatas(convertView, dataSet.get(position), mFrom, mTo, parent);
        // call the customized changing listener.
        if (mListener != null) {
            // The listener runs after the default binding, so what it sets wins over the mapped
            // values.
            mListener.onChangeView(dataSet, position, convertView, holder, parent);
        }
        return convertView;
    }
}
