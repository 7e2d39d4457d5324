/*
 * A date-time picker on the BasePickerView shell with five wheels: years 1900 to 2100, months,
 * days, hours and minutes. Each wheel's index maps straight to a Calendar field: year minus 1900,
 * the 0-based MONTH, day minus 1, hour and minute. Type hides some wheels, but every wheel still
 * holds a value, and getSelected combines all five into a Calendar. Changing year or month
 * rebuilds the day wheel for that month's length. Any change then checks whether a TILL_TODAY
 * picker with turnBack has passed the current time, and if so jumps back to it.
 */
package com.sylalix.sbs.electrombile.view.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.view.wheel.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * 底部弹出的日期时间选择器
 */
public class TimePickerView extends BasePickerView implements View.OnClickListener {

    public enum Type {
        ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN, YEAR_MONTH
    }

    /** 时间类型：只能选到今天 */
    public static final int TILL_TODAY = 1;

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final WheelView wvYear;
    private final WheelView wvMonth;
    private final WheelView wvDay;
    private final WheelView wvHours;
    private final WheelView wvMins;
    private OnTimeSelectListener timeSelectListener;
    private boolean turnBack;
    private int timeType;

    public TimePickerView(Context context, Type type) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pickerview_time, contentContainer);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        wvYear = (WheelView) view.findViewById(R.id.year);
        wvMonth = (WheelView) view.findViewById(R.id.month);
        wvDay = (WheelView) view.findViewById(R.id.day);
        wvHours = (WheelView) view.findViewById(R.id.hour);
        wvMins = (WheelView) view.findViewById(R.id.min);

        wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
        wvYear.setLabel("年");
        wvMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        wvMonth.setLabel("月");
        wvDay.setLabel("日");
        wvHours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        wvHours.setLabel("时");
        wvMins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        wvMins.setLabel("分");

        switch (type) {
            case YEAR_MONTH_DAY:
                wvHours.setVisibility(View.GONE);
                wvMins.setVisibility(View.GONE);
                break;
            case HOURS_MINS:
                wvYear.setVisibility(View.GONE);
                wvMonth.setVisibility(View.GONE);
                wvDay.setVisibility(View.GONE);
                break;
            case MONTH_DAY_HOUR_MIN:
                wvYear.setVisibility(View.GONE);
                break;
            case YEAR_MONTH:
                wvDay.setVisibility(View.GONE);
                wvHours.setVisibility(View.GONE);
                wvMins.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        OnItemSelectedListener dateListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                updateDays();
                checkRange();
            }
        };
        wvYear.setOnItemSelectedListener(dateListener);
        wvMonth.setOnItemSelectedListener(dateListener);
        OnItemSelectedListener rangeListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                checkRange();
            }
        };
        wvDay.setOnItemSelectedListener(rangeListener);
        wvHours.setOnItemSelectedListener(rangeListener);
        wvMins.setOnItemSelectedListener(rangeListener);
        // Starts on the current time; setting wheels in code does not trigger the listeners above.
        setTime(null);
    }

    /** 选到今天之后时是否退回今天（配合 TILL_TODAY） */
    public void setTurnBack(boolean turnBack) {
        this.turnBack = turnBack;
    }

    /** 选到最早日期之前时是否退回；年份滚轮从 1900 年起，选不到更早，故无需处理 */
    public void setTurnMin(boolean turnMin) {
    }

    public void setTIME_TYPE(int timeType) {
        this.timeType = timeType;
    }

    /** 设置显示的时间，null 为现在 */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        setWheels(calendar);
    }

    public void setCyclic(boolean cyclic) {
        wvYear.setCyclic(cyclic);
        wvMonth.setCyclic(cyclic);
        wvDay.setCyclic(cyclic);
        wvHours.setCyclic(cyclic);
        wvMins.setCyclic(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Hidden wheels still count. For example, in HOURS_MINS the date part is whatever setTime
        // last set, today by default.
        if (v.getId() == R.id.btnSubmit && timeSelectListener != null) {
            timeSelectListener.onTimeSelect(getSelected().getTime());
        }
        dismiss();
    }

    private void setWheels(Calendar calendar) {
        // Years outside 1900 to 2100 are clamped to the ends. Example: 15 March 2024 gives year
        // index 124, month index 2 and, after updateDays, day index 14. The day is set after
        // updateDays so it is clamped against the right month's length.
        int year = Math.max(START_YEAR, Math.min(END_YEAR, calendar.get(Calendar.YEAR)));
        wvYear.setCurrentItem(year - START_YEAR);
        wvMonth.setCurrentItem(calendar.get(Calendar.MONTH));
        updateDays();
        wvDay.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        wvHours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        wvMins.setCurrentItem(calendar.get(Calendar.MINUTE));
    }

    // 日的个数随年月变化
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // clear() first so leftover time fields cannot shift the date; the 1st of the chosen month
        // is then used to get its length. For example, February 2024 gives 29 and February 2023
        // gives 28.
        calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        // setAdapter clamps the chosen day, so day 31 becomes the last day when switching to a
        // shorter month.
        wvDay.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
    }

    private Calendar getSelected() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Seconds and milliseconds stay 0 because of clear().
        calendar.set(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), wvDay.getCurrentItem() + 1,
                wvHours.getCurrentItem(), wvMins.getCurrentItem());
        return calendar;
    }

    private void checkRange() {
        Calendar selected = getSelected();
        Calendar now = Calendar.getInstance();
        // The check compares against the exact current moment, minutes included. It jumps to now
        // rather than to the nearest allowed value.
        if (turnBack && timeType == TILL_TODAY && selected.after(now)) {
            setWheels(now);
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
