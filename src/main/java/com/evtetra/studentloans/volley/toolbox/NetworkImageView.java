package com.evtetra.studentloans.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

/**
 * 网络图片控件：就是 Volley 的 NetworkImageView（setImageUrl 接受应用的 ImageLoader）；
 * 没有图片时 getDrawable() 为 null（StudentIdInformationActivity 以此判断照片是否已有）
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

	/**
	 * A null bitmap goes through setImageDrawable(null), so getDrawable() really returns null; any
	 * other bitmap passes straight to super.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm == null) {
			setImageDrawable(null); // Volley clears with setImageBitmap(null), which would leave an empty drawable
		} else {
			super.setImageBitmap(bm);
		}
	}
}
