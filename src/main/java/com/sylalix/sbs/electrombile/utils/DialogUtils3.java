/*
 * Shows a two-button confirm dialog as soon as it is constructed, using layout
 * dialog_cancel_default3 inside a MyDialog that ignores outside touches. The cancel button only
 * dismisses the dialog. The confirm button runs the caller's callback and then dismisses. qdText
 * relabels the cancel button, not the confirm button.
 */
package com.sylalix.sbs.electrombile.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sylalix.sbs.electrombile.R;

/**
 * 固定对话框
 */
public class DialogUtils3 {

    private final MyDialog dialog;

    public DialogUtils3(
            Context context, String qdText,String title,String message,final OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(
                R.layout.dialog_cancel_default3, null);
        dialog = new MyDialog(context, 0, 0,view,R.style.dialog  );
        dialog.setCanceledOnTouchOutside(false);
        TextView back_message = (TextView) view.findViewById(R.id.back_message);//内容
        TextView back_title = (TextView) view.findViewById(R.id.back_title);//标题
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);//取消
        TextView btn_Determine = (TextView) view.findViewById(R.id.btn_Determine);//确认


        back_message.setText(message);
        back_title.setText(title);
        // Null or empty qdText keeps the layout's own cancel label.
        if (!TextUtils.isEmpty(qdText)) {
            btn_cancel.setText(qdText);
        }
        // Cancel closes the dialog without notifying listener.
        btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        btn_Determine.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is used only here, so a null listener causes a failure only when
                // confirm is clicked.
                listener.onClickListener();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


    /**
     * Called once per confirm click, before the dialog is dismissed.
     */
    public interface OnClickListener {
        public abstract void onClickListener();
    }

}
