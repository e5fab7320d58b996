/*
 * Carries the surveys of one reply as a single Serializable object that can be passed between
 * screens.
 */
package com.callatec.opentach.activities.surveys.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A driver's surveys, JSON {"surveys":[...]}. The list is never null.
 */
public class SurveyList implements Serializable {

	private static final long serialVersionUID = 1L;

	protected List<Survey> surveys = new ArrayList<Survey>();

	public List<Survey> getSurveys() {
		return surveys;
	}

	public void setSurveys(List<Survey> surveys) {
		// Null is replaced by a fresh empty list rather than stored.
		this.surveys = surveys != null ? surveys : new ArrayList<Survey>();
	}

}
