/*
 * Formats a raw cell value for a few built-in number format ids and returns the text unchanged for
 * any other id.
 */
package com.baidu;

import java.text.DecimalFormat;

public class NumberFormatter {

    public static String formatValue(String value, int numFmtId){

        float number;
        DecimalFormat format = new DecimalFormat();

        // Id 0 prints two decimals, so 3 gives 3.00, and a non-numeric value is kept as is. Ids 9
        // and 10 scale by 100 and append %: 0.256 gives 26% and 25.60% respectively.
        switch (numFmtId){
            case 0:
                try {
                    number = Float.valueOf(value);
                    format.applyPattern("0.00");
                    value = format.format(number);
                }catch (Exception e){

                }
                break;
            case 9:
                number = Float.valueOf(value);
                number = number * 100;
                format.applyPattern("0");
                value = format.format(number) + "%";
                break;
            case 10:
                number = Float.valueOf(value);
                number = number * 100;
                format.applyPattern("0.00");
                value = format.format(number) + "%";
                break;
            default:
                break;
        }

        return value;
    }
}
