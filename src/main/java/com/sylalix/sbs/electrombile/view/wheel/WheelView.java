/*
 * Draws a vertical wheel of adapter items centred on currentIndex and changes that index by touch.
 * The view is visibleCount rows of itemHeight tall. onDraw paints rows from -half-1 to half+1
 * around the centre, shifted by offset; the row within half an item of the centre uses centerPaint
 * plus the label, and others use outerPaint. Dragging changes offset and steps the index each time
 * offset passes half a row. On release, a fling adds steps from the velocity, a tap moves to the
 * tapped row, offset resets and the listener fires if the index changed. A non-cyclic index stays
 * in 0 to count-1, and a cyclic one wraps.
 */
package com.sylalix.sbs.electrombile.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.sylalix.sbs.electrombile.view.picker.OnItemSelectedListener;

/**
 * 简单滚轮：当前项居中显示，上下拖动、快速滑动或点击上下方的项来换项。
 * getCurrentItem/setCurrentItem 都是下标（0 起）。
 */
public class WheelView extends View {
    private static final int OUTER_COLOR = 0xFFAAAAAA;
    private static final int CENTER_COLOR = 0xFF2A2A2A;
    private static final int DIVIDER_COLOR = 0xFFDDDDDD;

    private WheelAdapter adapter;
    /**
     * Kept in 0 to count-1 by clamp and move, or 0 when there are no items.
     */
    private int currentIndex;
    private String label;
    private boolean cyclic;
    /**
     * Rows in the measured height; kept odd so one row sits exactly in the middle.
     */
    private int visibleCount = 7;
    private float textSize;
    private int[] centerColors;

    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();

    private OnItemSelectedListener listener;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private float lastY;
    private float downY;
    private float offset; // 拖动中未满一项的位移
    /**
     * The index at touch-down, compared at release to decide whether to notify.
     */
    private int downIndex;
    /**
     * Set once the finger has moved more than touchSlop from downY; on release it chooses between
     * fling and tap handling.
     */
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        dividerPaint.setColor(DIVIDER_COLOR);
        outerPaint.setColor(OUTER_COLOR);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(CENTER_COLOR);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(18);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Re-clamps the old index to the new count, so index 30 on a 28-item adapter becomes 27.
        // requestLayout is needed because the width depends on the widest item.
        currentIndex = clamp(currentIndex);
        offset = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /**
     * Setting the index in code never calls the listener; only a touch that ends on a new index
     * does.
     */
    public void setCurrentItem(int index) {
        currentIndex = clamp(index);
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentIndex;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setVisibleCount(int count) {
        // 保持奇数，使当前项在正中
        visibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
        invalidate();
    }

    /** 文字大小，单位 dp */
    public void setTextSize(float size) {
        // Converts dp to px. For example, 18 at density 3 gives 54 px and rows of (int)(54 * 2.2)
        // = 118 px.
        textSize = size * getResources().getDisplayMetrics().density;
        outerPaint.setTextSize(textSize);
        centerPaint.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    /** 当前项文字用上下渐变的几种颜色画 */
    public void isTextGradientColorCenter(boolean gradient, int[] colors) {
        // A gradient needs at least two colours; otherwise the centre row keeps the plain colour.
        centerColors = gradient && colors != null && colors.length > 1 ? colors : null;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clamp(int index) {
        int count = count();
        // An empty adapter or a negative index gives 0; an index past the end gives the last
        // index.
        if (count == 0 || index < 0) {
            return 0;
        }
        return Math.min(index, count - 1);
    }

    private int itemHeight() {
        // Row height is 2.2 times the text size in px, truncated.
        return (int) (textSize * 2.2f);
    }

    // 条目显示其 toString()
    private String textAt(int index) {
        return String.valueOf(adapter.getItem(index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        int count = count();
        for (int i = 0; i < count; i++) {
            // The width fits the widest item plus the label plus one textSize of margin; every
            // item is fetched on each measure.
            maxWidth = Math.max(maxWidth, centerPaint.measureText(textAt(i)));
        }
        if (label != null) {
            maxWidth += centerPaint.measureText(label);
        }
        int width = (int) maxWidth + (int) textSize + getPaddingLeft() + getPaddingRight();
        // For example, 7 rows of 118 px give 826 px plus padding.
        int height = itemHeight() * visibleCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The two lines mark the top and bottom of the centre row.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, dividerPaint);
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // Shifts the baseline so the text's vertical middle falls on y.
        float baseShift = -(fm.ascent + fm.descent) / 2f;
        int half = visibleCount / 2;
        // One extra row is drawn on each side so rows sliding in during a drag are already painted
        // at the edges.
        for (int i = -half - 1; i <= half + 1; i++) {
            int index = currentIndex + i;
            if (cyclic) {
                // The double modulo keeps negative indices positive; for example, -1 with 12 items
                // becomes 11.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            String text = textAt(index);
            // Only the row within half an item of the centre is drawn as selected; with offset 0
            // that is the row where i is 0.
            if (Math.abs(y - centerY) < itemHeight / 2f) {
                if (label != null) {
                    text = text + label;
                }
                if (centerColors != null) {
                    // The gradient spans the centre row's height and is rebuilt on each draw,
                    // since y moves with offset.
                    centerPaint.setShader(new LinearGradient(0, y - itemHeight / 2f, 0, y + itemHeight / 2f,
                            centerColors, null, Shader.TileMode.CLAMP));
                } else {
                    centerPaint.setShader(null);
                }
                canvas.drawText(text, centerX, y + baseShift, centerPaint);
            } else {
                canvas.drawText(text, centerX, y + baseShift, outerPaint);
            }
        }
    }

    // 按步数移动当前项；非循环时到头为止
    private void move(int steps) {
        int count = count();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // For example, index 1, steps -3 and count 12 give ((-2 % 12) + 12) % 12 = 10.
            currentIndex = (((currentIndex + steps) % count) + count) % count;
        } else {
            currentIndex = Math.max(0, Math.min(count - 1, currentIndex + steps));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the wheel does not consume touches, so they go to other views.
        if (count() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int itemHeight = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = lastY = event.getY();
                downIndex = currentIndex;
                dragged = false;
                offset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (Math.abs(y - downY) > touchSlop) {
                    dragged = true;
                }
                offset += y - lastY;
                lastY = y;
                // 内容下移一整项即换到上一项
                while (offset >= itemHeight / 2f) {
                    // For example, with 100 px rows and offset 60, offset becomes -40 and the
                    // index goes back one, so the content stays under the finger.
                    offset -= itemHeight;
                    move(-1);
                }
                // Dragging the content up by half a row or more moves to the next item in the same
                // way.
                while (offset <= -itemHeight / 2f) {
                    offset += itemHeight;
                    move(1);
                }
                // At either end of a non-cyclic wheel, a partial shift toward missing items is
                // dropped, so content cannot be pulled past the first or last item.
                if (!cyclic && ((currentIndex == 0 && offset > 0) || (currentIndex == count() - 1 && offset < 0))) {
                    offset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap without a drag moves by the tapped row's distance from the centre; for
                    // example, a tap 210 px below the centre with 100 px rows moves two items
                    // forward.
                    if (dragged) {
                        // A unit of 1000 gives velocity in pixels per second.
                        velocityTracker.computeCurrentVelocity(1000);
                        // The velocity times 0.1 s is the fling distance, added to the steps
                        // already taken while dragging. For example, -3000 px/s (upward) with 100
                        // px rows adds round(300 / 100) = 3 steps forward.
                        float vy = velocityTracker.getYVelocity();
                        // 快速滑动再多走几项
                        move(Math.round(-vy * 0.1f / itemHeight));
                    } else {
                        // 点击上下方的项
                        move(Math.round((event.getY() - getHeight() / 2f) / itemHeight));
                    }
                }
                // CANCEL also ends here. It drops the partial offset and skips fling and tap
                // handling, but steps taken while dragging remain and can still notify.
                offset = 0;
                velocityTracker.recycle();
                velocityTracker = null;
                invalidate();
                // Compared with the index at touch-down, so a drag that ends back where it started
                // fires nothing.
                if (currentIndex != downIndex && listener != null) {
                    listener.onItemSelected(currentIndex);
                }
                break;
        }
        return true;
    }
}
