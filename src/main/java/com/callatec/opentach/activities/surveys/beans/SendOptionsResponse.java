package com.callatec.opentach.activities.surveys.beans;

/**
 * Score of a sent survey: correct and wrong answers.
 */
public class SendOptionsResponse {

	protected Integer correct;
	protected Integer wrong;

	public Integer getCorrect() {
		return correct;
	}

	public void setCorrect(Integer correct) {
		this.correct = correct;
	}

	public Integer getWrong() {
		return wrong;
	}

	public void setWrong(Integer wrong) {
		this.wrong = wrong;
	}

}
