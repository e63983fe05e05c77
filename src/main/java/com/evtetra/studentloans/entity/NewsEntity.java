/*
 * Mutable holder for one home news item. NewsAdaapter draws each row from getTitle, and the link
 * is read through getBackUrl. Fields start null or zero until set.
 */
package com.evtetra.studentloans.entity;

/**
 * 首页新闻
 */
public class NewsEntity {

	private int id;
	private String imageUrl;
	private String backUrl;
	private String title;

	public void setId(int id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBackUrl() {
		return backUrl;
	}

	public void setBackUrl(String backUrl) {
		this.backUrl = backUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
