/*
 * Starts the AMain_ activity from the activity passed as the first task argument and returns no
 * result.
 */
package com.callatec.opentach.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * Task to open the main screen.
 * 
 */
public class OpenMainTask extends AsyncTask<Activity, Void, Void> {
	
	@Override
	protected Void doInBackground(final Activity... params) {
		
		Intent intent = new Intent(params[0], AMain_.class);
		
		params[0].startActivity(intent);
		
		return null;
	}
	
}
