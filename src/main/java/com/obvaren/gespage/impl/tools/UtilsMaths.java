/*
 * Rounds a float to a fixed number of decimals with half-up rounding, for example (2.5f, 0) gives
 * "3", and divides a price by a scale, using 1 when the scale is NaN.
 */
package com.obvaren.gespage.impl.tools;

import java.math.BigDecimal;

public class UtilsMaths {
    public static String toFixedStringFloat(float pPrice, int pScale) {
        BigDecimal temp = new BigDecimal(pPrice);
        temp = temp.setScale(pScale, BigDecimal.ROUND_HALF_UP);

        return temp.toString();
    }

    public static float getScaledPrice(float buy_price, float scale) {
        if (Float.isNaN(scale)) {
            scale = (float) 1.0;
        }
        return buy_price / scale;
    }
}
