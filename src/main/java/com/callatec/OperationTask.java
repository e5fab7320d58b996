/*
 * Runs TachoStorage.perform off the UI thread behind a progress dialog, then on the UI thread
 * dismisses it and shows a short toast on success or a message dialog with the error text.
 * AsyncTask calls onPreExecute, doInBackground and onPostExecute in that order, so the dialog
 * exists before it is dismissed.
 */
package com.callatec;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.callatec.report.TachoStorage;
import com.callatec.res.StringResourceIds;
import com.callatec.util.DialogHelper;
import com.callatec.util.StringResources;

public class OperationTask extends AsyncTask<Void, Void, Void>{

	private ProgressDialog progressDialog;
	private TachoStorage operation;
	private final Context context;
	private Throwable error;


	public OperationTask(Context context, TachoStorage operation) {
		this.context = context;
		this.error = null;
		this.operation = operation;

	}

	@Override
	protected Void doInBackground(Void... params) {
		// Any Throwable, errors included, is caught so the task always finishes and the outcome is
		// reported in onPostExecute.
		try {
			operation.perform();
		} catch (Throwable e) {
			// Kept in a field because doInBackground runs on a worker thread and cannot show UI
			// itself.
			error = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		if (error == null)
			Toast.makeText(context, StringResourceIds.OperationFinishOK, Toast.LENGTH_SHORT).show();
		else
			DialogHelper.showMessage(context.getString(StringResourceIds.title_operation_finished), context.getResources().getString(StringResourceIds.OperationFinishError) + (error!=null?" "+StringResources.getString(error.getMessage()):""), context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String message= context.getString(StringResourceIds.processing);
		progressDialog= DialogHelper.createProgressDialog(context, null, message);
		progressDialog.show();
	}
}
