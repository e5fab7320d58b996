/*
 * Builds one shared MenuController on first request and wires its protected collaborators from the
 * app's other singletons; later calls return that same instance and ignore their context argument.
 */
package com.callatec;

import android.content.Context;

import com.callatec.report.AppLogSender;
import com.callatec.report.AppServices;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DefaultMenuController extends MenuController {

	private static DefaultMenuController instance = null;

	private Context context;

	private DefaultMenuController(Context context) {
		this.context = context;
	}

	public static DefaultMenuController getInstance(Context context) {
		if (instance == null) {
			// The AndroidAnnotations notifier is cleared while the instance is built and
			// initialized, and the previous one is put back afterwards.
			OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(null);
			instance = new DefaultMenuController(context.getApplicationContext());
			instance.initialize();
			OnViewChangedNotifier.replaceNotifier(previous);
		}
		return instance;
	}

	private void initialize() {
		app = CallaTecApp_.getAppInstance();
		preferences = SingletonPreferenceStore.getInstance(context);
		logSender = AppLogSender.getInstance(context);
		uploadQueue = AppServices.getInstance(context);
		fileSender = SingletonExporter.getInstance(context);
	}
}
