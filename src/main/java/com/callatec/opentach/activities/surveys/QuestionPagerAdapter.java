/*
 * Supplies one QuestionFragment per question to a pager, flagging the final one so it shows the
 * finalize button, and records each fragment it creates. When that button is pressed,
 * sendResponses reads each recorded fragment's chosen option id in creation order. It converts
 * each id to BigDecimal and starts TaskSendResponses with the dni and survey id.
 */
package com.callatec.opentach.activities.surveys;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.callatec.R;
import com.callatec.x.rest.ServiceClient;
import com.callatec.opentach.activities.surveys.beans.Question;
import com.callatec.util.DialogHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class QuestionPagerAdapter extends FragmentPagerAdapter {
	private List<Question> questions = null;
	private List<QuestionFragment> fragments = new ArrayList<>();
	private Activity activity;
	private String surveyId;
	private String dni;
	private ServiceClient service;

	public QuestionPagerAdapter(FragmentManager fm, Activity activity, ServiceClient service, String dni, String surveyId, List<Question> questions) {
		super(fm);
		this.questions = questions;
		this.activity = activity;
		this.dni = dni;
		this.surveyId = surveyId;
		this.service = service;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Position 0 gives the question string followed by " 1".
		return activity.getString(R.string.question) + " " + (position+1);
	}

	@Override
	public Fragment getItem(int position) {
		QuestionFragment qf = QuestionFragment.newInstance(questions.get(position), position==questions.size()-1);
		qf.setListener(this);
		// Kept so sendResponses can read the answers later, in the order the pager asked for
		// pages.
		fragments.add(qf);
		return qf;
	}

	public void sendResponses() {
		try {
			List<Number> responses = new ArrayList<Number>();
			for (QuestionFragment qf: fragments) {
				String selectedOptionId = qf.getSelectedOptionId();
				if (selectedOptionId==null)
					throw new Exception(activity.getString(R.string.error_question_without_response));
				responses.add(new BigDecimal(selectedOptionId));
			}
			new TaskSendResponses(activity, service, dni, surveyId, responses).execute(activity);
		} catch (Exception ex) {
			DialogHelper.showMessage(ex.getMessage(), activity, false);
		}
	}
}
