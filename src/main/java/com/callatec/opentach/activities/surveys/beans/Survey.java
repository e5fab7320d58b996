/*
 * Holds a survey's id, its name, whether it is done, and its score as correct out of total
 * questions.
 */
package com.callatec.opentach.activities.surveys.beans;

import java.io.Serializable;

/**
 * One survey of the list; the counts matter only once it is done.
 */
public class Survey implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String id;
	protected String name;
	protected boolean done;
	/**
	 * Primitive counts default to 0, so an unfinished survey reads 0 of 0 unless the counts are
	 * set.
	 */
	protected int correctQuestions;
	protected int totalQuestions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public int getCorrectQuestions() {
		return correctQuestions;
	}

	public void setCorrectQuestions(int correctQuestions) {
		this.correctQuestions = correctQuestions;
	}

	public int getTotalQuestions() {
		return totalQuestions;
	}

	public void setTotalQuestions(int totalQuestions) {
		this.totalQuestions = totalQuestions;
	}

}
