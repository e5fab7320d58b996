/*
 * Base for background calls that show a progress dialog while running and turn a
 * RestServiceException into a message for the user. A subclass implements the no-argument
 * doInBackground, reading its inputs through getParams, and onCustomPostExecute for the success
 * path. The dialog is created and shown in the constructor, then dismissed after onPostExecute or
 * on cancel, so each task owns one dialog for its whole life.
 */
package com.callatec.x.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.callatec.R;
import com.callatec.log.LogManager;
import com.callatec.opentach.rest.beans.RestServiceException;
import com.callatec.util.DialogHelper;

public abstract class AsyncCallTask<X, Y, Z> extends AsyncTask<X, Y, Z> {
	
    protected Activity activity;
	private ProgressDialog dialog;
	
	private RestServiceException exception = null;
	
	private X[] params;

	/**
	 * Shows the dialog at once, so the task must be constructed on the UI thread. The later
	 * showDialog in onPreExecute does nothing while the dialog is still showing.
	 */
	public AsyncCallTask(Activity activity) {
        super();

		this.activity = activity;
		buildDialog();
		showDialog();
	}

    /**
     * Treats the message as a string resource name, so an error code such as E_CALLING_SERVICE can
     * be shown as the matching resource text.
     */
    private String resolveString(String name) {
        String packageName = activity.getPackageName();
        Resources resources = activity.getResources();

        int id = resources.getIdentifier(name, "string", packageName);
        // No string resource with that name: show the raw message
        if (id == 0) {
            return name;
        }
        String value = activity.getString(id);

        return (value==null ? name : value);
    }

	protected void buildDialog() {
		dialog = new ProgressDialog(activity);
	}

	protected abstract void onCustomPostExecute(Z param);

	/* Methods for AsyncTask extensibility. */
	
	protected abstract Z doInBackground() throws RestServiceException;
	
	@Override
	protected Z doInBackground(X... params) {
		try {
			// Params are stored before the call so the subclass's doInBackground can read them
			// through getParams.
			this.params = params;
			return doInBackground();
		} catch (RestServiceException e) {
			LogManager.getLogger().logException(e);
			exception = e;
		}
		return null;
	}
	
	protected void onException(RestServiceException e) {
		DialogHelper.showMessage(resolveString(e.getMessage()), activity);
	}
	
	@Override
	protected void onPostExecute(Z param) {
		super.onPostExecute(param);
		// A stored exception takes the place of the success callback, so onCustomPostExecute never
		// receives the null from a failed call.
		if (exception!=null) {
			onException(exception);
		} else {
			onCustomPostExecute(param);
		}		
		hideDialog();
	}
	
	@Override
	protected void onCancelled() {	
		// After cancel, AsyncTask calls this instead of onPostExecute, so the dialog has to be
		// dismissed here as well.
		super.onCancelled();
		hideDialog();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showDialog();
	}
	
	/* Methods for subclass extensibility. */

	protected X[] getParams() {
		return params;
	}

	protected void showDialog() {
   		if (dialog!=null && !dialog.isShowing()) {
    		dialog.show();
    		dialog.setContentView(R.layout.progress_dialog);
    	}
    }

    protected void hideDialog() {
   		if (dialog!=null && dialog.isShowing()) {
    		dialog.dismiss();
    	} 
    }
    
    /**
     * When the user cancels a cancellable dialog, the task is cancelled with interruption; passing
     * false removes the listener. buildDialog must have created a dialog, since it is used here
     * without a null check.
     */
    protected void setCancellable(boolean cancellable) {
		dialog.setCancelable(cancellable);
		dialog.setOnCancelListener(cancellable ? new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				AsyncCallTask.this.cancel(true);
			}
		} : null);
	}

	public void onProgress(String title, String message) {
		onProgress(title, message, -1, -1);
	}

	public void onProgress(String title, String message, int progress, int max) {
		if (dialog!=null) {
			dialog.setTitle(title);
			dialog.setMessage(message);
			// A negative progress or max, such as the -1 values from the two-string overload,
			// switches to an indeterminate display. onProgress(t, m, 3, 10) shows 3 of 10.
			if (progress>=0 && max>=0) {
				dialog.setIndeterminate(false);
				// The maximum first, so a progress above the old maximum is not cut to it.
				dialog.setMax(max);
				dialog.setProgress(progress);
			} else {
				dialog.setIndeterminate(true);
			}
		}
	}

	public ProgressDialog getDialog() {
		return dialog;
	}

}
