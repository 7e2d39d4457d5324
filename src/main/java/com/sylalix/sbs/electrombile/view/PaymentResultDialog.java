/*
 * Shows a purchase-result dialog as soon as it is constructed. A layout is inflated into a
 * MyDialog that does not close on outside taps. The device ID and validity lines are filled only
 * when their strings are non-null. The close button first passes an empty string to the listener
 * and then dismisses the dialog.
 */
package com.sylalix.sbs.electrombile.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.utils.MyDialog;

/**
 * 购买结果
 */
public class PaymentResultDialog{
	private final MyDialog dialog;
	
	public PaymentResultDialog(Context context, String deviceId, String
			termValidity,OnClickListener listener) {
		final View timeView = LayoutInflater.from(context).inflate(R.layout.dialog_payment_resultr, null);
		dialog = new MyDialog(context, 0, 0, timeView, R.style.dialog);
		dialog.setCanceledOnTouchOutside(false);
		
		TextView device_id = (TextView) timeView.findViewById(R.id.device_id);
		TextView term_validity = (TextView) timeView.findViewById(R.id.term_validity);
		View btnCancel = timeView.findViewById(R.id.close_dialog);
		
		if(deviceId != null){
			device_id.setText("ID:"+deviceId);
		}
		if(termValidity != null){
			term_validity.setText(context.getString(R.string.the_period_validity)+":"+termValidity);
		}
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickListener("");
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
		
		dialog.show();
	}

	
	public interface OnClickListener {
		public void onClickListener(String newValue);
	}
}
