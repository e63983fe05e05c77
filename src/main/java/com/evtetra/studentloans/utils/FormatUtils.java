/*
 * Formats numbers with exactly two decimal places, for example 5 becomes "5.00" and 3.14159
 * becomes "3.14".
 */
package com.evtetra.studentloans.utils;

import java.text.DecimalFormat;

public class FormatUtils {

	public static String formatData(int data) {
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(data);
	}
	
    public static String formatData(double data) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(data);
    }
}
