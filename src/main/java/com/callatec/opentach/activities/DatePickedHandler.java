package com.callatec.opentach.activities;

import android.os.Handler;
import android.os.Message;

import java.util.Date;

/**
 * Routes each picked date to the activity as end or start date, as chosen by the flag fixed at
 * construction.
 */
public class DatePickedHandler extends Handler {

	private final TachoDownloadActivity activity;
	private final boolean isEndDate;
	
	public DatePickedHandler(TachoDownloadActivity activity, boolean isEndDate) {
		this.activity = activity;
		this.isEndDate = isEndDate;
	}
	
	@Override
	public void dispatchMessage(Message msg) {
		// Runs for every message delivered here; after the default dispatch msg.obj is cast to
		// Date, so only a Date or null may be sent.
		super.dispatchMessage(msg);
		Date date = (Date) msg.obj;
		if (this.isEndDate) {
			activity.setEndDate(date);
		} else {
			activity.setStartDate(date);
		}
	}
}
