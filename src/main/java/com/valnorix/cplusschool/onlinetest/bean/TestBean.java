/*
 * Carries one exam record as a serializable value: exam id, paper id, end time kept as text rather
 * than parsed, and a float score that stays 0 until set.
 */
package com.valnorix.cplusschool.onlinetest.bean;

import java.io.Serializable;

/**
 * 考试：考试编号、试卷编号、结束时间(yyyy-MM-dd HH:mm:ss+08)、得分
 */
public class TestBean implements Serializable {
	private String exam_id;
	private String tpi_id;
	private String ex_end_time;
	private float acb_point;

	public String getExam_id() {
		return exam_id;
	}

	public void setExam_id(String exam_id) {
		this.exam_id = exam_id;
	}

	public String getTpi_id() {
		return tpi_id;
	}

	public void setTpi_id(String tpi_id) {
		this.tpi_id = tpi_id;
	}

	public String getEx_end_time() {
		return ex_end_time;
	}

	public void setEx_end_time(String ex_end_time) {
		this.ex_end_time = ex_end_time;
	}

	public float getAcb_point() {
		return acb_point;
	}

	public void setAcb_point(float acb_point) {
		this.acb_point = acb_point;
	}
}
