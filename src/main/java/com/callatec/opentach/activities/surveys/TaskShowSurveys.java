/*
 * Fetches the surveys for a DNI and opens ASurveys_ with the list and the DNI as extras; a null or
 * empty result shows the survey error message. Unlike TaskRefreshSurveys, which updates a list
 * that is already open, this task starts a new screen.
 */
package com.callatec.opentach.activities.surveys;

import android.app.Activity;

import com.callatec.R;
import com.callatec.x.rest.ServiceClient;
import com.callatec.x.task.AsyncCallTask;
import com.callatec.opentach.activities.surveys.beans.SurveyList;
import com.callatec.opentach.rest.beans.RestServiceException;
import com.callatec.util.DialogHelper;

public class TaskShowSurveys extends AsyncCallTask<Activity, Void, SurveyList> {

	protected ServiceClient restService;
	private String dni;
	
	public TaskShowSurveys(Activity activity, ServiceClient restService,
			String dni) {
		super(activity);
		
		this.restService 	= restService;
		this.dni 			= dni;
		
		setCancellable(false);
		onProgress(activity.getString(R.string.surveys), activity.getString(R.string.QUERYING));
	}
	
	@Override
	protected SurveyList doInBackground() throws RestServiceException {
		return restService.getSurveys(dni);
	}
	
	@Override
	protected void onCustomPostExecute(SurveyList result) {
		if (result != null && !result.getSurveys().isEmpty()) {
			ASurveys_.intentBuilder(activity)
		        	.extra("surveys", result)
		        	.extra("dni", dni)
		        	.start();
		} else {
			DialogHelper.showMessage(R.string.e_getting_surveys, activity, false);
        }
	}
	
}
