package com.evtetra.studentloans.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 网络图片控件：就是 Volley 的 NetworkImageView（setImageUrl 接受应用的 ImageLoader）
 */
public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
