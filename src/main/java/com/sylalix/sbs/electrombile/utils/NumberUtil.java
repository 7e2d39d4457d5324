/*
 * Converts arbitrary objects to numbers or strings, returning a default instead of throwing. Every
 * numeric method works from obj.toString(). Null or blank text yields the default, and text the
 * parser rejects also yields the default. Overloads without a default use 0, and the primitive
 * variants unbox the boxed results.
 */
package com.sylalix.sbs.electrombile.utils;

/**
 * <p/>
 * Description : object 转型的util类,如果转型失败,返回默认值。
 */
public class NumberUtil {

    public static String num2Str(Object num) {
        // null becomes ""; anything else becomes its String.valueOf text, so 5 gives "5".
        return num == null ? "" : String.valueOf(num);
    }

    public static Integer getInteger(Object obj) {
        return getInteger(obj, 0);
    }

    public static Integer getInteger(Object obj, int _default) {
        String objStr = obj == null ? "" : obj.toString();
        Integer value = null;
        // The blank check trims, but the parse uses the untrimmed text. So " 12 " is not blank,
        // fails Integer.valueOf, and falls back to the default.
        if (objStr.trim().length() == 0) {
            value = new Integer(_default);
        } else {
            try {
                // Decimal text like "3.5" or out-of-range text like "3000000000" throws here and
                // ends up as the default.
                value = Integer.valueOf(objStr);
            } catch (Exception e) {
            }
        }
        if (value == null) {
            value = new Integer(_default);
        }
        return value;
    }

    /**
     * Parses as a double and rounds with Math.round, which ties toward positive infinity: "2.5"
     * gives 3 and "-2.5" gives -2. Double.valueOf accepts surrounding whitespace, and "NaN" rounds
     * to 0.
     */
    public static Long getIntegerRound(Object obj, int _default) {
        String objStr = obj == null ? "" : obj.toString();
        Double value = null;
        if (objStr.trim().length() == 0) {
            value = new Double(_default);
        } else {
            try {
                value = Double.valueOf(objStr);
            } catch (Exception e) {
            }
        }
        if (value == null) {
            value = new Double(_default);
        }
        return Math.round(value);
    }

    public static Long getLong(Object obj) {
        return getLong(obj, 0L);
    }

    public static Long getLong(Object obj, long _default) {
        String objStr = obj == null ? "" : obj.toString();
        Long value = null;
        if (objStr.trim().length() == 0) {
            value = new Long(_default);
        } else {
            try {
                // Same rules as getInteger, over the range of long.
                value = Long.valueOf(objStr);
            } catch (Exception e) {
            }
        }
        if (value == null) {
            value = new Long(_default);
        }
        return value;
    }

    public static int getIntegerValue(Object obj) {
        return getIntegerValue(obj, 0);
    }

    public static int getIntegerValue(Object obj, int _default) {
        // Unboxes getInteger's result, which is never null.
        return getInteger(obj, _default);
    }

    public static long getLongValue(Object obj) {
        return getLongValue(obj, 0L);
    }

    public static long getLongValue(Object obj, long _default) {
        return getLong(obj, _default);
    }

}
