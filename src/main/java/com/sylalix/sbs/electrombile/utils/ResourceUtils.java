/*
 * Thin helpers that resolve resource ids through a Context. getString also accepts literal text,
 * which is what lets ToastUtil take either text or a string id as an Object message.
 */
package com.sylalix.sbs.electrombile.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtils {
    /**
     * A String is returned as-is and an Integer is treated as a string resource id. Null and every
     * other type, for example a Long, return null.
     */
    public static final String getString(Context ctx, Object msg) {
        if (msg != null) {
            String str = msg.toString();
            if (msg instanceof String) {
                return str;
            } else if (msg instanceof Integer) {
                // The value is unboxed by a round trip through its text form, so an Integer such
                // as 2131 becomes the int id 2131.
                int id = Integer.valueOf(str);
                return ctx.getString(id);
            }
        }

        return null;
    }

    public static final Drawable getDrawable(Context ctx, int id) {
        return ctx.getResources().getDrawable(id);
    }

    public static final int getColor(Context ctx, int id) {
        return ctx.getResources().getColor(id);
    }

    public static final float getDimension(Context ctx, int id) {
        return ctx.getResources().getDimension(id);
    }
}
