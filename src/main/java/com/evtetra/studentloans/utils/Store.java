/*
 * Holds shared constants: a file name, a debug switch, a zero-valued ACCESSABLE code, a merchant
 * app key and the broadcast action used when a payment finishes.
 */
package com.evtetra.studentloans.utils;

public class Store {

    public static final String FILE_NAME = "zhuxuedai";
    /**
     * 运行调试输出
     */
    public static final boolean DEBUG = true;

    public static final int ACCESSABLE = 0x00;
    /**
     * 商家APP KEY
     */
    public static final String APP_KEY = "YOUR_APP_KEY";
    /**
     * 广播名称-支付完成
     */
    public static final String BROADCAST_PAY_END = "com.merchant.demo.broadcast";

}
