/*
 * Fetches the surveys for a DNI through ServiceClient in doInBackground. When any come back, it
 * passes them to updateSurveys, so the activity given must be a SurveyListActivity or the cast
 * fails. A null or empty result shows the survey error message instead. The progress display is
 * set as not cancellable.
 */
package com.callatec.opentach.activities.surveys;

import android.app.Activity;

import com.callatec.R;
import com.callatec.x.rest.ServiceClient;
import com.callatec.x.task.AsyncCallTask;
import com.callatec.opentach.activities.surveys.beans.SurveyList;
import com.callatec.opentach.rest.beans.RestServiceException;
import com.callatec.util.DialogHelper;

public class TaskRefreshSurveys extends AsyncCallTask<Activity, Void, SurveyList> {

	private String dni;
	private ServiceClient restService;
	
	public TaskRefreshSurveys(Activity activity, ServiceClient restService,
			String dni) {
		super(activity);
		
		this.restService 	= restService;
		this.dni 			= dni;
		
		setCancellable(false);
		onProgress(activity.getString(R.string.surveys), activity.getString(R.string.QUERYING));
	}
	
	@Override
	protected SurveyList doInBackground() throws RestServiceException {
		return this.restService.getSurveys(dni);
	}
	
	@Override
	protected void onCustomPostExecute(SurveyList result) {
		if (result != null && !result.getSurveys().isEmpty()) {
			((SurveyListActivity) this.activity).updateSurveys(result);
		} else {
			DialogHelper.showMessage(R.string.e_getting_surveys, this.activity, false);
        }
	}
	
}
