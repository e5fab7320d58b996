package com.callatec.opentach.activities.surveys.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The questions of one survey, JSON {"questions":[...]}. The list is never null.
 */
public class QuestionList implements Serializable {

	private static final long serialVersionUID = 1L;

	protected List<Question> questions = new ArrayList<Question>();

	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions != null ? questions : new ArrayList<Question>();
	}

}
