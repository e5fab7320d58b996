/*
 * Base activity that lets other objects register for activity results: onActivityResult runs the
 * framework handling first, then passes the same request code, result code and intent to each
 * registered listener in registration order. The protected fields are shared collaborators left
 * for subclasses to assign.
 */
package com.callatec;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.callatec.database.FileRepository;
import com.callatec.report.ActivityResultListener;
import com.callatec.report.ResultListenerRegistry;
import com.callatec.report.TachoStorage;

import java.util.ArrayList;
import java.util.List;

public abstract class ResultListenerActivity extends FragmentActivity implements
		ResultListenerRegistry {

	private final List<ActivityResultListener> resultListeners = new ArrayList<ActivityResultListener>(
			1);

	protected DataExporter fileSender;

	protected TachoStorage uploadQueue;

	protected MenuController menuController;

	protected PreferenceStore preferences;

	protected FlagHolder extractionFlag;

	protected FileRepository fileRepository;

	protected OpentachApplication app;

	@Override
	public void removeListener(ActivityResultListener listener) {
		resultListeners.remove(listener);
	}

	@Override
	public void addListener(ActivityResultListener listener) {
		// Duplicates are allowed, so a listener added twice is called twice and each remove drops
		// only one copy.
		resultListeners.add(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (ActivityResultListener listener : resultListeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

}
