package com.callatec;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.callatec.database.FileRepository;

/**
 * The no-argument Handler constructor binds to the Looper of the thread that creates it. It must
 * be created on the UI thread, because handleMessage touches views.
 */
public class TextViewUpdater extends Handler {

	private final Activity activity;

	private final int textViewId;

	private final FileRepository statusInfo;

	public TextViewUpdater(final Activity activity, int textViewId,
			final FileRepository statusInfo) {
		super();
		this.activity = activity;
		this.textViewId = textViewId;
		this.statusInfo = statusInfo;
	}

	@Override
	public void handleMessage(Message msg) {
		TextView view = (TextView) activity.findViewById(textViewId);
		view.setText("" + statusInfo.countFiles());
	};
}
