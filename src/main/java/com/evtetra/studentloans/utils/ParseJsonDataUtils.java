/*
 * Reads single fields from a JSONObject with lenient fallbacks. A null object, an empty key, an
 * absent key, an empty value or the literal text "null" all give "" for strings and -1 for
 * numbers. So a stored -1 looks the same as a missing value. Every value is read through getString
 * and then parsed, so numbers stored as JSON numbers or as numeric strings both work.
 */
package com.evtetra.studentloans.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json数据实用类
 */
public class ParseJsonDataUtils {

    /**
     * 解析json中string类型的数据，缺失或为"null"时返回空串
     */
    public static String parseString(JSONObject jsonObject, String columnName)
            throws JSONException {
        if (jsonObject == null || TextUtils.isEmpty(columnName)) {
            return "";
        } else if (jsonObject.has(columnName)) {
            // getString turns numbers into text and turns JSON null into the text "null", which is
            // why the next check compares against "null".
            String temp = jsonObject.getString(columnName);
            if (TextUtils.isEmpty(temp) || "null".equals(temp)) {
                return "";
            }
            return temp;
        } else {
            return "";
        }
    }

    /**
     * 解析json中int类型的数据，缺失或为"null"时返回-1
     */
    public static int parseInt(JSONObject jsonObject, String columnName)
            throws JSONException {
        if (jsonObject == null || TextUtils.isEmpty(columnName)) {
            return -1;
        } else if (jsonObject.has(columnName)) {
            String temp = jsonObject.getString(columnName);
            if (TextUtils.isEmpty(temp) || "null".equals(temp)) {
                return -1;
            }
            
            // Parsing as a double first accepts decimal text, and intValue then truncates toward
            // zero. For example, "12.9" gives 12 and "-3.7" gives -3. Text that is not numeric
            // throws NumberFormatException, not JSONException.
            return Double.valueOf(temp).intValue();
        } else {
            return -1;
        }
    }

    /**
     * 解析json中float类型的数据，缺失或为"null"时返回-1
     */
    public static float parseFloat(JSONObject jsonObject, String columnName)
            throws JSONException {
        if (jsonObject == null || TextUtils.isEmpty(columnName)) {
            return -1;
        } else if (jsonObject.has(columnName)) {
            String temp = jsonObject.getString(columnName);
            if (TextUtils.isEmpty(temp) || "null".equals(temp)) {
                return -1;
            }
            // For example, "2.50" gives 2.5f. Text that is not numeric throws
            // NumberFormatException.
            return Float.valueOf(temp);
        } else {
            return -1;
        }
    }

}
