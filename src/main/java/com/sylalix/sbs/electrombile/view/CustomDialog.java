/*
 * Builds a dialog from the dialog_custom layout. The Builder only stores title, message, an
 * optional content view, two button texts with listeners and colours. create then inflates the
 * layout, hides each part whose data is empty, wires the buttons and sizes the window. Unset parts
 * become GONE rather than blank, and the divider between buttons shows only when both buttons have
 * text. Each create call makes a new dialog from the builder's current values.
 */
package com.sylalix.sbs.electrombile.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sylalix.sbs.electrombile.R;

/**
 * 通用提示框：标题、内容（文字或自定义布局）、确定/取消两个按钮
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Setters only record values and return the builder for chaining; no view is touched until
     * create.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Boxed colours let null mean "keep the layout's colour", while any int value, including
         * 0, is applied.
         */
        private Integer positiveColor;
        private Integer negativeColor;
        private Integer titleColor;
        /**
         * Zero means no background, since create applies it only when it is non-zero.
         */
        private int titleBackground;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The string resource is resolved immediately with the builder's context.
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder setNegativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        /** 标题背景（drawable 资源） */
        public Builder setTitleBackground(int drawableRes) {
            this.titleBackground = drawableRes;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must run before setContentView, because a window feature has to be requested before
            // content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);

            TextView tvTitle = (TextView) layout.findViewById(R.id.dialog_title);
            // isEmpty treats null and "" alike, so an unset title hides the title view.
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
            }
            // Colour and background are applied even when the title is hidden.
            if (titleColor != null) {
                tvTitle.setTextColor(titleColor);
            }
            if (titleBackground != 0) {
                tvTitle.setBackgroundResource(titleBackground);
            }

            TextView tvMessage = (TextView) layout.findViewById(R.id.dialog_message);
            if (TextUtils.isEmpty(message)) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setText(message);
            }

            FrameLayout content = (FrameLayout) layout.findViewById(R.id.dialog_content);
            if (contentView != null) {
                // The custom view spans the dialog's width and wraps its own height.
                content.addView(contentView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                content.setVisibility(View.GONE);
            }

            // setButton returns whether the button is shown. The divider hides when either button
            // is missing and the whole bar hides when both are; for example, only positive text
            // gives a single button with no divider.
            boolean hasPositive = setButton(dialog, (TextView) layout.findViewById(R.id.positiveButton),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE, positiveColor);
            boolean hasNegative = setButton(dialog, (TextView) layout.findViewById(R.id.negativeButton),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, negativeColor);
            if (!hasPositive || !hasNegative) {
                layout.findViewById(R.id.dialog_button_divider).setVisibility(View.GONE);
            }
            if (!hasPositive && !hasNegative) {
                layout.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
            }

            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the inflated layout visible.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                int width = context.getResources().getDisplayMetrics().widthPixels;
                // Width is five sixths of the screen width, using integer maths; for example 1080
                // px gives 900 px. Height wraps the content.
                window.setLayout(width * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        // 文字为空则不显示该按钮；监听为空时点击只关闭对话框
        private boolean setButton(final CustomDialog dialog, TextView button, String text,
                                  final DialogInterface.OnClickListener listener, final int which,
                                  Integer color) {
            // Null or empty text hides the button, and the false result feeds the divider and bar
            // logic in create.
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return false;
            }
            button.setText(text);
            if (color != null) {
                button.setTextColor(color);
            }
            // With a listener, the click is passed on with the dialog and the BUTTON_POSITIVE or
            // BUTTON_NEGATIVE value, and the dialog stays open unless the listener dismisses it.
            // Without one, the click only dismisses.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        dialog.dismiss();
                    } else {
                        listener.onClick(dialog, which);
                    }
                }
            });
            return true;
        }
    }
}
