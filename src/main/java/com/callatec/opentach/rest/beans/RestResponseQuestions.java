/*
 * Adds one survey's questions to the shared code and codeDesc; the field stays null until it is
 * set.
 */
package com.callatec.opentach.rest.beans;

import com.callatec.opentach.activities.surveys.beans.QuestionList;

/**
 * Reply of restSurveyService/getQuestions.
 */
public class RestResponseQuestions extends RestResponse {

	protected QuestionList questionList;

	public QuestionList getQuestionList() {
		return questionList;
	}

	public void setQuestionList(QuestionList questionList) {
		this.questionList = questionList;
	}

}
