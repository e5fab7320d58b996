/*
 * Fetches one survey's questions by id. When there are any, it opens AQuestion_ with the question
 * list, survey id and DNI as extras, which SurveyPagerActivity.loadQuestions reads back. The DNI
 * plays no part in the request and is only forwarded. A null or empty list shows the survey error
 * message instead.
 */
package com.callatec.opentach.activities.surveys;

import android.app.Activity;

import com.callatec.R;
import com.callatec.x.rest.ServiceClient;
import com.callatec.x.task.AsyncCallTask;
import com.callatec.opentach.activities.surveys.beans.QuestionList;
import com.callatec.opentach.rest.beans.RestServiceException;
import com.callatec.util.DialogHelper;

public class TaskShowSurvey extends AsyncCallTask<Activity, Void, QuestionList> {

	protected ServiceClient restService;
	private String surveyId;
	private String dni;
	
	public TaskShowSurvey(Activity activity, ServiceClient restService, String surveyId, String dni) {
		super(activity);
		
		this.restService 	= restService;
		this.surveyId 		= surveyId;
		this.dni 			= dni;
		
		setCancellable(false);
		onProgress(activity.getString(R.string.queries), activity.getString(R.string.QUERYING));
	}
	
	@Override
	protected QuestionList doInBackground() throws RestServiceException {
		return restService.getQuestions(surveyId);
	}
	
	@Override
	protected void onCustomPostExecute(QuestionList result) {
		// An empty list is treated like a failed fetch, so the question pager never opens with no
		// questions.
		if (result != null && !result.getQuestions().isEmpty()) {
			AQuestion_.intentBuilder(activity)
	        	.extra("questions", result)
	        	.extra("idSurvey", surveyId)
	        	.extra("dni", dni)
	        	.start();
		} else {
			DialogHelper.showMessage(R.string.e_getting_surveys, activity, false);
        }
	}
	
}
