/*
 * Feeds an ExpandableListView with one group row per DeviceInfo and a set of action rows under
 * each. The child labels come from one of two arrays, and the choice is made per device by its
 * isconnect flag. getChildrenCount, getChild and getChildView all make that same choice, so they
 * always agree on how many children exist. The device list and both arrays are held by reference,
 * and every view call reads the current DeviceInfo fields. Toggling isconnect or isexpand
 * therefore shows up the next time the rows are rebuilt.
 */
package com.sylalix.sbs.electrombile.module.device.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.base.MyApplication;
import com.sylalix.sbs.electrombile.module.device.activity.DeviceManagerActivity3;
import com.sylalix.sbs.electrombile.module.device.bean.DeviceInfo;
import com.sylalix.sbs.electrombile.utils.GlideUtils;

import java.util.List;

public class DeviceManagerAdapter extends BaseExpandableListAdapter {
    /**
     * Used only to inflate the row layouts; the avatar loading goes through the application
     * instance instead.
     */
    private Context context;
    /**
     * Labels shown under a connected device; the empty default is always replaced by the
     * constructor argument, so passing null makes getChildrenCount throw.
     */
    private String[] oprate = new String[]{};
    /**
     * Labels shown under a device that is not connected, chosen by the same isconnect test as
     * oprate.
     */
    private String[] oprate2 = new String[]{};
    /**
     * Group data kept as the caller's list, so adding or removing devices there changes
     * getGroupCount directly.
     */
    private List<DeviceInfo> groupArray;

    public DeviceManagerAdapter(DeviceManagerActivity3 context, List<DeviceInfo> deviceInfos, String[] oprate, String[] oprate2) {
        this.context = context;
        this.groupArray = deviceInfos;
        this.oprate = oprate;
        this.oprate2 = oprate2;
    }

    /**
     * 获取分组的个数
     */
    @Override
    public int getGroupCount() {
        return groupArray.size();
    }

    /**
     * 获取指定分组中的子选项的个数
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // For example, a connected device with a four-entry oprate gets four children, while the
        // same device disconnected gets oprate2.length children.
        return groupArray.get(groupPosition).isconnect ? oprate.length : oprate2.length;
    }

    /**
     * 获取指定的分组数据
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groupArray.get(groupPosition);
    }

    /**
     * 获取指定分组中的指定子选项数据
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupArray.get(groupPosition).isconnect ? oprate[childPosition] : oprate2[childPosition];
    }

    /**
     * 获取指定分组的ID, 这个ID必须是唯一的
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    /**
     * 获取子选项的ID, 这个ID必须是唯一的
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * 分组和子选项是否持有稳定的ID, 就是说底层数据的改变会不会影响到它们
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 获取显示指定分组的视图
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; its looked-up child views
        // are cached on the tag so reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.devicegroupotem, parent, false);
            holder.center_img_head = (ImageView) convertView.findViewById(R.id.center_img_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_mac = (TextView) convertView.findViewById(R.id.tv_mac);
            holder.iv_expand = (ImageView) convertView.findViewById(R.id.iv_expand);
            holder.iv_connected = (ImageView) convertView.findViewById(R.id.iv_connected);
            holder.tv_online = (TextView) convertView.findViewById(R.id.tv_online);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(groupArray.get(groupPosition).name);
        // With deviceid "A1" and plate "B2" the line reads "A1(B2)"; a null or empty plate leaves
        // just "A1".
        if(TextUtils.isEmpty(groupArray.get(groupPosition).plate)){
            holder.tv_mac.setText(groupArray.get(groupPosition).deviceid);
        }else{
            holder.tv_mac.setText(groupArray.get(groupPosition).deviceid+"("+groupArray.get(groupPosition).plate+")");
        }
        holder.tv_online.setText(groupArray.get(groupPosition).online);
        // Only the exact string "0" counts as offline and is greyed; any other value, including
        // null, shows as online in black.
        if("0".equals(groupArray.get(groupPosition).online)){
            holder.tv_online.setText(R.string.off_time);
            holder.tv_online.setTextColor(Color.GRAY);
        }else{
            holder.tv_online.setText(R.string.on_line);
            holder.tv_online.setTextColor(Color.BLACK);
        }

        Log.e("头像地址是","______"+ groupArray.get(groupPosition).thumb);
        // A non-empty thumb is loaded with dog_logo as the placeholder. Otherwise any pending
        // Glide load on this recycled ImageView is cleared first, so a late load meant for another
        // device cannot overwrite the default logo.
        if(!TextUtils.isEmpty( groupArray.get(groupPosition).thumb)){
            GlideUtils.loadBitmap(MyApplication.getInstance(),groupArray.get(groupPosition).thumb, holder.center_img_head,R.drawable.dog_logo);
        }else{
            Glide.with(MyApplication.getInstance()).clear(holder.center_img_head);
            holder.center_img_head.setImageResource(R.drawable.dog_logo);
        }

        // INVISIBLE rather than GONE keeps the marker's space, so the text does not shift between
        // connected and disconnected rows.
        if (groupArray.get(groupPosition).isconnect) {
            holder.iv_connected.setVisibility(View.VISIBLE);
        } else {
            holder.iv_connected.setVisibility(View.INVISIBLE);
        }
        // The arrow is flipped for an expanded group and reset to 0 otherwise, because a recycled
        // view may still carry the previous rotation.
        if (groupArray.get(groupPosition).isexpand) {
            holder.iv_expand.setRotation(180);
        } else {
            holder.iv_expand.setRotation(0);
        }
        return convertView;
    }

    /**
     * 获取显示指定分组中的指定子选项的视图
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.devicechilditem, parent, false);
            holder.connectordisconnect = (TextView) convertView.findViewById(R.id.connectordisconnect);
            holder.image_tonext = (ImageView) convertView.findViewById(R.id.image_tonext);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The last child is styled apart: centred, red, with its arrow hidden. With three labels,
        // only childPosition 2 gets this style. Both branches set alignment, visibility and
        // colour, so a recycled last-row view does not leak its style into normal rows.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            holder.connectordisconnect.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.image_tonext.setVisibility(View.INVISIBLE);
            holder.connectordisconnect.setTextColor(Color.RED);
        } else {
            holder.connectordisconnect.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            holder.image_tonext.setVisibility(View.VISIBLE);
            holder.connectordisconnect.setTextColor(Color.BLACK);
        }
        // This must use the same array as getChildrenCount, or childPosition could run past the
        // shorter array.
        if (groupArray.get(groupPosition).isconnect) {
            holder.connectordisconnect.setText(oprate[childPosition]);
        } else {
            holder.connectordisconnect.setText(oprate2[childPosition]);
        }
        return convertView;
    }

    /**
     * 指定位置上的子元素是否可选中
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * This nested class hides the package-level ViewHolder inside this adapter. It holds fields
     * for both the group and child layouts, and each layout fills only its own subset.
     */
    private class ViewHolder {
        private ImageView center_img_head, iv_expand, iv_connected, image_tonext;
        private TextView tv_name, tv_mac, connectordisconnect, tv_online;
    }
}
