/*
 * Holds one page of a paper, a main question with its sub-questions, for ORMLite storage and
 * serializable transfer. The page id is the table key, and the whole sub-question list is stored
 * as one serialized column rather than as rows of its own.
 */
package com.valnorix.cplusschool.onlinetest.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 试卷的一页：大题及其小题
 */
public class TestQuestionBean implements Serializable {
	@DatabaseField(id = true)
	private int questionId;
	@DatabaseField
	private String question;
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private ArrayList<TestQuestionDataBean> questionDataList;

	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public ArrayList<TestQuestionDataBean> getQuestionDataList() {
		return questionDataList;
	}

	public void setQuestionDataList(ArrayList<TestQuestionDataBean> questionDataList) {
		this.questionDataList = questionDataList;
	}
}
