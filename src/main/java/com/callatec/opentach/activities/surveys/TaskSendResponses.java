/*
 * Sends a DNI's answers for one survey and shows the score in a MoreInfoDialog. Because this task
 * is the dialog's close listener, closing the dialog finishes the activity.
 */
package com.callatec.opentach.activities.surveys;

import android.app.Activity;

import com.callatec.R;
import com.callatec.x.help.HelpCloseListener;
import com.callatec.x.rest.ServiceClient;
import com.callatec.x.task.AsyncCallTask;
import com.callatec.opentach.activities.MoreInfo;
import com.callatec.opentach.activities.MoreInfoDialog;
import com.callatec.opentach.activities.surveys.beans.SendOptionsResponse;
import com.callatec.opentach.activities.surveys.beans.SendOptionsResponseList;
import com.callatec.opentach.rest.beans.RestServiceException;

import java.util.List;

public class TaskSendResponses extends AsyncCallTask<Activity, Void, SendOptionsResponse> implements HelpCloseListener {

	private ServiceClient restService;
	private String dni;
	private String surveyId;
	private List<Number> answers;
	
	public TaskSendResponses(Activity activity, ServiceClient restService,
			String dni, String surveyId, List<Number> answers) {
		super(activity);
		
		this.restService 	= restService;
		this.dni 			= dni;
		this.answers 		= answers;
		this.surveyId 		= surveyId;
		
		setCancellable(false);
		onProgress(activity.getString(R.string.responses), activity.getString(R.string.SENDING));
	}
	
	@Override
	protected SendOptionsResponse doInBackground() throws RestServiceException {
		// Only the first entry of the reply list is used; an empty list makes get(0) throw an
		// IndexOutOfBoundsException.
		SendOptionsResponseList response = this.restService.sendOptions(dni, surveyId, answers);
        return (SendOptionsResponse) response.getSendOptionsResponse().get(0);
	}

	@Override
	public void onCloseHelp() {
		this.activity.finish();
	}
	
	@Override
	protected void onCustomPostExecute(SendOptionsResponse result) {
		                
        MoreInfo reply = new MoreInfo();
        reply.setTitle(activity.getString(R.string.sur_title_results));
		// The second format argument is the total number of graded answers: 7 correct and 3 wrong
		// give 7 and 10.
		reply.setText(activity.getString(R.string.sur_results, 
        		result.getCorrect(), 
        		(result.getCorrect().intValue() + result.getWrong().intValue())));
        new MoreInfoDialog(this).show(activity, reply);
	}
	
}
