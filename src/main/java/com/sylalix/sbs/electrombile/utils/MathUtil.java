/*
 * Formats numbers as strings with exactly two decimal places using the DecimalFormat pattern
 * "##0.00". The decimal separator follows the default locale.
 */
package com.sylalix.sbs.electrombile.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class MathUtil {

    public static float turnTo2() {

        //保留两位小数

        new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        return 0.0F;
    }

    /**
     * str is parsed by BigDecimal and then formatted as a double: "3.14159" gives "3.14" and "5"
     * gives "5.00". Null or non-numeric text is caught and yields "".
     */
    public static String getNum2(String str) {
        double result;
        String f;
        try {
            BigDecimal bd = new BigDecimal(str);
            DecimalFormat df = new DecimalFormat("##0.00");
            result = bd.doubleValue();
            f = "" + df.format(result);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return f;
    }
    public static String getNum2(double num) {
        double result;
        String f;
        try {
            // new BigDecimal(double) throws for NaN or infinity. That exception is caught, and ""
            // is returned.
            BigDecimal bd = new BigDecimal(num);
            DecimalFormat df = new DecimalFormat("##0.00");
            result = bd.doubleValue();
            f = "" + df.format(result);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return f;
    }
}
