package com.callatec;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment
implements DatePickerDialog.OnDateSetListener {

	private Date date;
	private Handler handler;

	/** For the framework, which re-creates a shown fragment after a rotation or a restore. */
	public DatePickerFragment() {
	}

	public DatePickerFragment(Handler handler, Date date) {
		this.handler = handler;
		this.date = date;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-created by the framework, it has no date and no handler to report to: it closes
		// instead of showing, and the user opens the picker again.
		if (this.handler == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the given date as the default date in the picker
		final Calendar c = Calendar.getInstance();
		c.setTime(this.date);
		int year = c.get(Calendar.YEAR);
		// Calendar months are zero-based, as DatePickerDialog expects, so no adjustment is made.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Create a new instance of DatePickerDialog and return it
		return new DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c= Calendar.getInstance();
		// Starts from the original date so its time of day is kept; only year, month and day
		// change.
		c.setTime(this.date);
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		c.set(Calendar.DAY_OF_MONTH, day);

		Message msg= this.handler.obtainMessage();
		// The handler receives the chosen Date in msg.obj.
		msg.obj= c.getTime();
		this.handler.sendMessage(msg);
	}
}
