/*
 * A three-wheel picker on the BasePickerView shell. setPicker stores a list for the first wheel, a
 * list of lists for the second and a list of lists of lists for the third. With linkage, a choice
 * in an earlier wheel resets later wheels to 0, and updateLinked rebuilds their adapters from the
 * current indices. Missing lists or indices give empty wheels, since get returns null for them.
 * Submit reports the three wheel indices, not the items, and either button dismisses the picker.
 */
package com.sylalix.sbs.electrombile.view.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.view.wheel.WheelAdapter;
import com.sylalix.sbs.electrombile.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的三级联动选择器（如省、市、区）
 */
public class OptionsPickerView<T> extends BasePickerView implements View.OnClickListener {
    private final WheelView wvOption1;
    private final WheelView wvOption2;
    private final WheelView wvOption3;
    private final TextView tvTitle;
    private ArrayList<T> items1;
    private ArrayList<ArrayList<T>> items2;
    private ArrayList<ArrayList<ArrayList<T>>> items3;
    private boolean linkage;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pickerview_options, contentContainer);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        wvOption1 = (WheelView) view.findViewById(R.id.options1);
        wvOption2 = (WheelView) view.findViewById(R.id.options2);
        wvOption3 = (WheelView) view.findViewById(R.id.options3);
        // 地名较长，字小一点
        wvOption1.setTextSize(15);
        wvOption2.setTextSize(15);
        wvOption3.setTextSize(15);
        wvOption1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Resetting the later wheels to 0 before updateLinked makes it load the first
                // sub-list of the new row. For example, choosing row 3 shows items2[3] and
                // items3[3][0].
                if (linkage) {
                    wvOption2.setCurrentItem(0);
                    wvOption3.setCurrentItem(0);
                    updateLinked();
                }
            }
        });
        wvOption2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (linkage) {
                    wvOption3.setCurrentItem(0);
                    updateLinked();
                }
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * linkage 为 true 时第二列取 options2Items[第一列]，第三列取 options3Items[第一列][第二列]；
     * 否则各列只用各自的第一组数据
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.items1 = options1Items;
        this.items2 = options2Items;
        this.items3 = options3Items;
        this.linkage = linkage;
        wvOption1.setAdapter(new ListAdapter(items1));
        // A null list hides its wheel; the first wheel is always shown.
        wvOption2.setVisibility(items2 == null ? View.GONE : View.VISIBLE);
        wvOption3.setVisibility(items3 == null ? View.GONE : View.VISIBLE);
        // Current indices are kept here; each setAdapter clamps them to the new list's size.
        updateLinked();
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wvOption1.setCyclic(cyclic1);
        wvOption2.setCyclic(cyclic2);
        wvOption3.setCyclic(cyclic3);
    }

    /**
     * Each updateLinked between the calls loads the lists for the earlier choice, so later indices
     * are clamped against the right sub-list. For example, (2, 5, 1) loads items2[2], takes index
     * 5 there or its last index if shorter, and then loads items3[2][that index].
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        wvOption1.setCurrentItem(option1);
        updateLinked();
        wvOption2.setCurrentItem(option2);
        updateLinked();
        wvOption3.setCurrentItem(option3);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.optionsSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Only submit reports; cancel falls through to dismiss alone.
        if (v.getId() == R.id.btnSubmit && optionsSelectListener != null) {
            optionsSelectListener.onOptionsSelect(wvOption1.getCurrentItem(), wvOption2.getCurrentItem(),
                    wvOption3.getCurrentItem());
        }
        dismiss();
    }

    // 按前面几列的选中项换后面几列的数据
    private void updateLinked() {
        // Without linkage both indices are 0, so the second and third wheels show items2[0] and
        // items3[0][0].
        int i1 = linkage ? wvOption1.getCurrentItem() : 0;
        List<T> list2 = get(items2, i1);
        wvOption2.setAdapter(new ListAdapter(list2));
        int i2 = linkage ? wvOption2.getCurrentItem() : 0;
        // get chains through nulls, so a missing row at any level gives a ListAdapter over null
        // with zero items.
        wvOption3.setAdapter(new ListAdapter(get(get(items3, i1), i2)));
    }

    /**
     * Returns null for a null list or an out-of-range index instead of throwing.
     */
    private static <E> E get(List<E> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static class ListAdapter implements WheelAdapter {
        private final List<?> items;

        ListAdapter(List<?> items) {
            this.items = items;
        }

        @Override
        public int getItemsCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int index) {
            return items.get(index);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
