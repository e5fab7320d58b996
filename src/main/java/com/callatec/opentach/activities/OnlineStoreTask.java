/*
 * Opens a fixed store web address in whichever app handles ACTION_VIEW, started from the activity
 * passed as the first task argument.
 */
package com.callatec.opentach.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Task to display the online store home page.
 * 
 */
public class OnlineStoreTask extends AsyncTask<Activity, Void, Void> {
	
	@Override
	protected Void doInBackground(final Activity... params) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop.example/tienda/"));
		params[0].startActivity(intent);
		
		return null;
	}
	
}
