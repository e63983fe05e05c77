/*
 * Shows a web page full screen. The URL passed in the "url" extra is loaded into a ProgressWebView
 * with JavaScript on, and the header back arrow closes the screen.
 */
package com.evtetra.studentloans.ui.homepage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtetra.studentloans.R;
import com.evtetra.studentloans.application.BaseActivity;
import com.evtetra.studentloans.view.ProgressWebView;

/**
 * 资讯详情（首页新闻和轮播图的链接）
 */
public class InformationWebActicity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageView back;// 返回键
	private ProgressWebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_web);
		title = (TextView) findViewById(R.id.tv_headtitle);
		title.setText("资讯详情");
		back = (ImageView) findViewById(R.id.iv_return);
		back.setOnClickListener(this);
		webView = (ProgressWebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面中打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			// The back arrow closes the activity directly; it does not step back through the
			// WebView's page history.
			finish();
			break;
		}
	}
}
