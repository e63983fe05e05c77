package com.evtetra.studentloans.volley;

/**
 * getParams() 声明抛出的异常，是 Volley AuthFailureError 的子类
 */
public class AuthFailureError extends com.android.volley.AuthFailureError {
}
