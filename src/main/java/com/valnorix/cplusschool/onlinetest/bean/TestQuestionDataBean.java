/*
 * Holds one sub-question row keyed by its detail id: type code, score, text and the candidate's
 * answer. The answer page writes trimmed box text into questionAnswer and saves the row, and the
 * answer card counts a row as answered only when that field is non-empty, so these rows also serve
 * as the saved-answer store.
 */
package com.valnorix.cplusschool.onlinetest.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 小题：题型(2 多选，5 填空，7 主观，其他按文本比较)、分值、题目、考生答案
 */
public class TestQuestionDataBean implements Serializable {
	@DatabaseField(id = true)
	private int questionDetailId;
	@DatabaseField
	private int questionTypeId;
	@DatabaseField
	private float questionScore;
	@DatabaseField
	private String question;
	@DatabaseField
	private String questionAnswer;

	public int getQuestionDetailId() {
		return questionDetailId;
	}

	public void setQuestionDetailId(int questionDetailId) {
		this.questionDetailId = questionDetailId;
	}

	public int getQuestionTypeId() {
		return questionTypeId;
	}

	public void setQuestionTypeId(int questionTypeId) {
		this.questionTypeId = questionTypeId;
	}

	public float getQuestionScore() {
		return questionScore;
	}

	public void setQuestionScore(float questionScore) {
		this.questionScore = questionScore;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getQuestionAnswer() {
		return questionAnswer;
	}

	public void setQuestionAnswer(String questionAnswer) {
		this.questionAnswer = questionAnswer;
	}
}
