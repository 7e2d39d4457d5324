/*
 * Shows a one-button message dialog as soon as it is constructed. The constructor inflates
 * dialog_cancel_default2, wraps it in a MyDialog, and fills in the title and message. A click on
 * the single button runs the caller's callback and then dismisses the dialog.
 */
package com.sylalix.sbs.electrombile.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sylalix.sbs.electrombile.R;

public class DialogUtils2 {

    private final MyDialog dialog;

    public DialogUtils2(
            Context context, String qdText,String title,String message,final OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(
                R.layout.dialog_cancel_default2, null);
        dialog = new MyDialog(context, 0, 0,view,R.style.dialog  );
        // Touches outside the dialog do not close it. The back key is not affected here.
        dialog.setCanceledOnTouchOutside(false);
        TextView back_message = (TextView) view.findViewById(R.id.back_message);//内容
        TextView back_title = (TextView) view.findViewById(R.id.back_title);//标题
        // Despite its id, this view is the only button and acts as the confirm button.
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);//确认

        back_message.setText(message);
        back_title.setText(title);
        // Only a non-empty qdText replaces the button label; null or "" keeps the layout's text.
        if (!TextUtils.isEmpty(qdText)) {
            btn_cancel.setText(qdText);
        }
        btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener must be non-null. It runs before dismiss, so it still sees the dialog
                // open.
                listener.onClickListener();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Invoked once for each click of the button.
     */
    public interface OnClickListener {
        public abstract void onClickListener();
    }
}
