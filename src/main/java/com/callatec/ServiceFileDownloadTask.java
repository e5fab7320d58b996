/*
 * Downloads a tachograph file by binding to TachoFileExtractorService_ and calling its extract
 * with the connector type from preferences, the origin, the kind, the date range, the activity and
 * an EventForwarder around this task. doInBackground waits up to five seconds for the binding,
 * passes the returned bytes to the DataExporter and unbinds when done. Progress reaches the dialog
 * through onEvent and onProgressUpdate, where formatMessage turns Date arguments into text.
 * onPostExecute shows a result dialog whose OK button can close the application.
 */
package com.callatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;

import com.callatec.android.services.TachoFileExtractorServiceBase;
import com.callatec.android.services.TachoFileExtractorService_;
import com.callatec.transport.ConnectionType;
import com.callatec.report.EventForwarder;
import com.callatec.report.EventListener;
import com.callatec.log.LogManager;
import com.callatec.util.DialogHelper;
import com.callatec.util.StringResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import valrotix.files.core.extraction.ProgressEvent;

public class ServiceFileDownloadTask extends AsyncTask<Void, ProgressEvent, Boolean> implements EventListener {
  private final PreferenceStore    preferences;
  private TachoFileExtractorServiceBase boundService;
  private final ProgressDialog     progressDialog;
  private final Activity           activity;
  private final Date               startDate;
  private final Date               endDate;
  private final DownloadType.DownloadKind  kind;
  private final DataExporter fileSaver;
  private final Origin             origin;
  private final OpentachApplication app;
  /**
   * Formats Date arguments as two-digit day, two-digit month and four-digit year separated by
   * slashes. It is used only from formatMessage, which runs on the UI thread through
   * onProgressUpdate.
   */
  SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
  private Throwable                error;

  public static enum Origin {
    LOCAL, REMOTE
  }
  
  /**
   * True from onServiceConnected until either a disconnect or the unbind in doInBackground's
   * finally block.
   */
  private boolean serviceBound=false;
  // Service connection
  private final ServiceConnection           serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      TachoFileExtractorServiceBase.LocalBinder binder = (TachoFileExtractorServiceBase.LocalBinder) service;
      boundService = binder.getService();
      serviceBound = true;

      // Inside the anonymous class, this is the ServiceConnection object itself, which is the same
      // monitor doInBackground waits on, so notify wakes that wait.
      synchronized (this) {
        this.notify();
      }
    }



	@Override
    public void onServiceDisconnected(ComponentName name) {
      serviceBound = false;
    }
  };

  public ServiceFileDownloadTask(OpentachApplication app,final PreferenceStore preferences, final DataExporter fileSaver, final Activity activity, final DownloadType.DownloadKind kind,
      final Origin origin, final Date startDate, final Date endDate) {
    super();

    // Field initialization
    this.activity = activity;
    this.progressDialog = DialogHelper.createProgressDialog(activity, R.string.title_download);
    this.kind = kind;
    this.startDate = startDate;
    this.endDate = endDate;
    this.error = null;
    this.origin = origin;
    this.preferences = preferences;
    this.fileSaver = fileSaver;
    this.app=app;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    LogManager.getLogger().log("INFO", "empezamos el " + ServiceFileDownloadTask.class.getName());
    

    // The connector type is read from preferences once, before binding, and is passed unchanged to
    // the service.
    final ConnectionType connectionType = preferences.getConnectorType();
    boolean bindRequested = false;
    
    try {
      // Forward progress
      final EventForwarder eventForwarder = new EventForwarder(this);

      // Bind the service
      synchronized (serviceConnection) {
        final Intent bindIntent = new Intent(activity, TachoFileExtractorService_.class);
        // bindService is called while holding the serviceConnection monitor. onServiceConnected
        // therefore cannot enter its synchronized block and notify before this thread is waiting,
        // since wait releases the monitor.
        bindRequested = activity.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Wait for service to be bound
        serviceConnection.wait(5000L);
      }

      // This is reached after a notify or after the 5000 ms wait runs out. If no connection
      // arrived in that time, the task fails with this exception message.
      if (!serviceBound) {
        // Service not bound, exit

        throw new Exception("Service not bound");
      }

		
		// Do the job
    final byte[] file = this.boundService.extract(connectionType,this.origin, this.kind, this.startDate, this.endDate,this.activity,eventForwarder);
      
      // Delivery happens only after extract returns the bytes. An exception from either step goes
      // to the catch below.
      fileSaver.deliver(activity, file);
			
    	return true;
    	
    }
    catch (final Throwable t) {
      LogManager.getLogger().logException(t);

      // The service hands extraction failures back wrapped; the cause carries the message key.
      error = t instanceof ExecutionException && t.getCause() != null ? t.getCause() : t;

      return false;
    }
    finally{
    	// Unbinds whenever the bind was accepted, also when the connection never came or was lost.
    	// The flag is reset so the state reads as unbound afterwards.
    	if(bindRequested){
    		activity.unbindService(serviceConnection);
    		serviceBound=false;
    	}
    }
  
  }

  @Override
  public void onEvent(ProgressEvent pe) {
    publishProgress(pe);
  }

    @Override
  protected void onPostExecute(Boolean result) {
    super.onPostExecute(result);
    progressDialog.dismiss();

    final String title = activity.getString(R.string.title_operation_finished);
    String message;

    if (result) {
      message = activity.getResources().getString(R.string.operationok);
    }
    else {
      message = activity.getResources().getString(R.string.operationerror) + (error != null ? " " + StringResources.getString(error.getMessage()) : "");
    }

    final boolean doFinish = result;
    
    
    AlertDialog.Builder builder = DialogHelper.newBuilder(activity);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();

        // After a success, OK closes the application unless mail debugging is enabled, in which
        // case it stays open.
        if (doFinish && !app.isMailDebugEnabled()) {
          app.killApp();
        }
      }
    });
    
    final AlertDialog alerta = DialogHelper.createDialog(builder);
    alerta.show();
  }

  @Override
  protected void onProgressUpdate(ProgressEvent... values) {
    for (final ProgressEvent pe : values) {
      // Unlike the card tasks, every event makes the bar determinate, including events whose max
      // is 0.
      progressDialog.setIndeterminate(false);
      progressDialog.setMax(pe.getMax());
      progressDialog.setProgress(pe.getProgress());
      progressDialog.setMessage(formatMessage(pe));
    }
  }

  protected String formatMessage(final ProgressEvent pe) {
    // Date entries are replaced in place in the array returned by getArgs, and other arguments
    // pass through unchanged. The key and arguments then go to StringResources.getFormattedString.
    Object[] args = pe.getArgs();
    if (args != null) {
      for (int i = 0; i < args.length; i++) {
        if (args[i] instanceof Date) {
          args[i] = sdf.format((Date) args[i]);
        }
      }
    }
    return StringResources.getFormattedString(pe.getMessage(), args);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    this.progressDialog.setMessage(activity.getString(R.string.processing));
    progressDialog.show();
  }
}
