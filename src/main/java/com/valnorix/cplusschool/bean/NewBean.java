/*
 * Message list entry with id, title, time, department text and read state, filled through setters.
 */
package com.valnorix.cplusschool.bean;

/**
 * 消息
 */
public class NewBean {
	private String newsID;
	private String news_title;
	private String time;
	/**
	 * 发布部门
	 */
	private String news_Info;
	/**
	 * "1" 已读
	 */
	private String state;

	public String getNewsID() {
		return newsID;
	}

	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}

	public String getNews_title() {
		return news_title;
	}

	public void setNews_title(String news_title) {
		this.news_title = news_title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * NewsListAdapter shows this value in the department text view.
	 */
	public String getNews_Info() {
		return news_Info;
	}

	public void setNews_Info(String news_Info) {
		this.news_Info = news_Info;
	}

	/**
	 * NewsListAdapter hides the unread tag only when this is exactly "1".
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
