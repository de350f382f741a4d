/*
 * Immutable id and description pair, set once in the constructor.
 */
package com.valnorix.cplusschool.bean;

/**
 * 通用编号-名称
 */
public class CommonBean {
	private String id;
	private String des;

	public CommonBean(String id, String des) {
		this.id = id;
		this.des = des;
	}

	public String getId() {
		return id;
	}

	public String getDes() {
		return des;
	}
}
