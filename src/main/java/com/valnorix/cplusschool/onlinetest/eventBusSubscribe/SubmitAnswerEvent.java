/*
 * Event payload for handing in a paper: a mode code and a list of saved answer rows; the answer
 * card posts mode 1 with every row read back from the database.
 */
package com.valnorix.cplusschool.onlinetest.eventBusSubscribe;

import com.valnorix.cplusschool.onlinetest.bean.TestQuestionDataBean;

import java.util.List;

/**
 * 交卷：typeTo 1 默认 2 时间到提示 3 时间到直接交卷；answList 已保存的答案
 */
public class SubmitAnswerEvent {
	private int typeTo;
	private List<TestQuestionDataBean> answList;

	public int getTypeTo() {
		return typeTo;
	}

	public void setTypeTo(int typeTo) {
		this.typeTo = typeTo;
	}

	public List<TestQuestionDataBean> getAnswList() {
		return answList;
	}

	public void setAnswList(List<TestQuestionDataBean> answList) {
		this.answList = answList;
	}
}
