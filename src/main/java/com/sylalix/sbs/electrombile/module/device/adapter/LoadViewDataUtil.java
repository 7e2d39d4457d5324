package com.sylalix.sbs.electrombile.module.device.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

/**
 * Binds one map row onto views by id and caches the looked-up views in a ViewHolder kept as the
 * view's tag.
 */
final class LoadViewDataUtil {

	public static ViewHolder loadDatas(View convertView, Map<String, ?> data, String[] from, int[] to, ViewGroup parent) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			// when holder is null, the convertView must just created.
			final int lenTo = to == null ? 0 : to.length;
			holder = new ViewHolder(lenTo);  // the count of bound Views.
			// With no target ids the holder is not stored as a tag, so a new one is built on every
			// call.
			if (lenTo == 0) {
				return holder;
			}
			for (int i = 0; i < lenTo; i++) {
				final int id = to[i];
				holder.putV(id, convertView.findViewById(id));  // binding
			}
			convertView.setTag(holder); // for reusing
			// The parent is shared by all rows, so its tag always holds the holder of the most
			// recently created row.
			if (parent != null) {
				parent.setTag(holder);
			}
		}

		if (data == null || from == null || holder.size() == 0) {
			return holder;
		}
		// retrieve the data with the way getted by its key which has been set before,
		//  and bind the data to its view of view.
		final int len = from.length;
		// from[i] is bound to view to[i], so from must not be longer than to.
		for (int i = 0; i < len; i++) {
			View v = holder.getV(to[i]);

			if (v == null) {
				continue;
			}

			Object dt = data.get(from[i]);
			String text = dt == null ? "" : dt.toString();  
			if (text == null) {
				text = "";
			}

			// A Boolean checks a Checkable; any other value goes in as text if it is a TextView,
			// else this throws. A null value falls through to the text branch below and shows "".
			if (v instanceof Checkable && dt != null) {
				if (dt instanceof Boolean) {
					((Checkable) v).setChecked((Boolean) dt);
				} else if(v instanceof TextView) {
					setViewText((TextView) v, text);
				} else {
					throw new IllegalStateException(v.getClass().getName() + 
							" should be bound to a Boolean, not a " +
							(dt == null ? "<unknown type>" : dt.getClass()));
				}
			} else if (v instanceof TextView) {
				setViewText((TextView) v, text);
			} else if (v instanceof ImageView && dt != null) {
				if (dt instanceof Integer) {
					setViewImage((ImageView) v, (Integer)dt);
				} else if(dt instanceof Drawable) {
					((ImageView) v).setImageDrawable((Drawable) dt);
				} else if(dt instanceof Bitmap) {
					((ImageView) v).setImageBitmap((Bitmap) dt);
				} else{
					setViewImage((ImageView) v, text);
				}
			}
		}
		return holder;
	}

	private static void setViewText(TextView v, String text) {
		v.setText(text);
	}

	private static void setViewImage(ImageView v, int value) {
		v.setImageResource(value);
	}

	// a numeric value is taken as a resource id, anything else as a URI
	private static void setViewImage(ImageView v, String value) {
		try {
			v.setImageResource(Integer.parseInt(value));
		} catch (NumberFormatException nfe) {
			v.setImageURI(Uri.parse(value));
		}
	}
}
