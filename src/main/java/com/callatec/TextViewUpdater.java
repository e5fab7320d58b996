/*
 * Handler that, on any message, rewrites one TextView in the activity with the current file count
 * from the repository; the message contents are ignored.
 */
package com.callatec;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.callatec.database.FileRepository;

public class TextViewUpdater extends Handler {

	private final Activity activity;

	private final int textViewId;

	private final FileRepository fileRepository;

	public TextViewUpdater(final Activity activity, int textViewId,
			final FileRepository fileRepository) {
		// The no-argument Handler binds to the constructing thread's Looper, so messages are
		// handled on that thread.
		super();
		this.activity = activity;
		this.textViewId = textViewId;
		this.fileRepository = fileRepository;
	}

	@Override
	public void handleMessage(Message msg) {
		TextView view = (TextView) activity.findViewById(textViewId);
		view.setText("" + fileRepository.countFiles());
	};
}
