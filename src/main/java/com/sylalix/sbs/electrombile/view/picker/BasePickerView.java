/*
 * A bottom-sheet shell laid over the Activity's content view. The constructor inflates
 * layout_basepickerview into a full-size root, and subclasses inflate their own views into
 * contentContainer. show attaches the root to android.R.id.content and plays the slide-in
 * animation. dismiss plays the slide-out animation and removes the root once that animation's
 * duration has passed. The dismissing flag blocks repeated dismiss calls during the exit and makes
 * isShowing report false meanwhile.
 */
package com.sylalix.sbs.electrombile.view.picker;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.utils.PickerViewAnimateUtil;

/**
 * 从底部弹出的选择器外壳（layout_basepickerview），盖在 Activity 内容之上
 */
public class BasePickerView {
    protected final Context context;
    protected final ViewGroup contentContainer;
    private final ViewGroup decorView;
    private final ViewGroup rootView;
    private final Animation inAnim;
    private final Animation outAnim;
    private boolean dismissing;

    public BasePickerView(Context context) {
        this.context = context;
        // The context must be an Activity or this cast throws; the overlay goes into the content
        // frame only.
        decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated against decorView for its layout parameters but not attached; show attaches it.
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_basepickerview, decorView, false);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        inAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, true));
        outAnim = AnimationUtils.loadAnimation(context, PickerViewAnimateUtil.getAnimationResource(Gravity.BOTTOM, false));
    }

    /** 可取消时点外面的阴影关闭 */
    public void setCancelable(boolean cancelable) {
        View outmost = rootView.findViewById(R.id.outmost_container);
        if (cancelable) {
            outmost.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Dismisses on the first touch-down on the shade. Returning false leaves the
                    // event unconsumed.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        dismiss();
                    }
                    return false;
                }
            });
        } else {
            outmost.setOnTouchListener(null);
        }
    }

    public void show() {
        // While the root is attached, show does nothing; this includes the time an exit animation
        // is still running.
        if (rootView.getParent() != null) {
            return;
        }
        decorView.addView(rootView);
        contentContainer.startAnimation(inAnim);
    }

    public boolean isShowing() {
        return rootView.getParent() != null && !dismissing;
    }

    public void dismiss() {
        if (dismissing || rootView.getParent() == null) {
            return;
        }
        dismissing = true;
        contentContainer.startAnimation(outAnim);
        // 退出动画结束后移除
        decorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                decorView.removeView(rootView);
                dismissing = false;
            }
        }, outAnim.getDuration());
    }
}
