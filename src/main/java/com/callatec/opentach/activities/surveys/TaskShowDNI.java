/*
 * Reads the stored survey DNI from the preference store in doInBackground, then opens ASurveyDNI_
 * with it as the "dni" extra while a non-cancellable querying message is shown.
 */
package com.callatec.opentach.activities.surveys;

import android.app.Activity;

import com.callatec.PreferenceStore;
import com.callatec.R;
import com.callatec.SingletonPreferenceStore;
import com.callatec.x.task.AsyncCallTask;

public class TaskShowDNI extends AsyncCallTask<Activity, Void, String> {

	private PreferenceStore preferenceStore;
	
	public TaskShowDNI(Activity activity) {
		super(activity);
		this.preferenceStore = SingletonPreferenceStore.getInstance(activity);
		
		setCancellable(false);
		onProgress(activity.getString(R.string.surveys), activity.getString(R.string.QUERYING));
	}
	
	@Override
	protected String doInBackground() {
		return this.preferenceStore.getSurveyDni();
	}
	
	@Override
	protected void onCustomPostExecute(String result) {
		ASurveyDNI_.intentBuilder(this.activity)
        		.extra("dni", result)
        		.start();
	}
	
}
