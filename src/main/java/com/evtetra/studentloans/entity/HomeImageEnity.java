/*
 * Two-string holder filled through setters; path and url stay null until set and are read back
 * through the getters.
 */
package com.evtetra.studentloans.entity;

/**
 * 首页轮播图：图片地址 + 点击链接
 */
public class HomeImageEnity {

	private String path;
	private String url;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
