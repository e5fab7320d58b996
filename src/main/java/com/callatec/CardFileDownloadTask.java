/*
 * Runs one card read through SmartCardChannel as an AsyncTask. onPreExecute shows a progress
 * dialog. doInBackground builds a CardSession that writes into a byte buffer and sends progress to
 * an EventForwarder around this task, then runs the CardExtractor and passes the bytes to the
 * DataExporter. onEvent republishes each event, so onProgressUpdate applies it to the dialog on
 * the UI thread. onPostExecute swaps the progress dialog for a result dialog. The shared
 * FlagHolder is set to true just before extraction and back to false when the task ends.
 */
package com.callatec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.callatec.smartcard.reader.SmartCardChannel;
import com.callatec.report.EventForwarder;
import com.callatec.report.EventListener;
import com.callatec.log.LogManager;
import com.callatec.util.DialogHelper;
import com.callatec.util.StringResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import valrotix.files.core.extraction.ProgressEvent;
import valrotix.card.apdu.CardExtractor;
import valrotix.card.apdu.CardSession;

/**
 * Reads a valrotix card through SmartCardChannel on a background thread, hands the bytes to the
 * DataExporter, and reports progress and the outcome in dialogs.
 */
public class CardFileDownloadTask extends AsyncTask<Void, ProgressEvent,Boolean> implements EventListener
{
    private final ProgressDialog progressDialog;
    private final Context context;
    /**
     * Set only by the catch in doInBackground. It is read in onPostExecute, which AsyncTask runs
     * after doInBackground returns, and it stays null on success.
     */
    private Throwable error;
    /**
     * Set to true just before extract and back to false in the finally block, whatever the
     * outcome.
     */
    private FlagHolder extractionFlag;
    private OpentachApplication app;
    
    private DataExporter fileSaver;

    public CardFileDownloadTask(Context context, OpentachApplication app,FlagHolder flag,DataExporter exporter)
    {
        this.context=context;
        progressDialog = DialogHelper.createProgressDialog(context, R.string.title_download);
        error=null;
        this.app=app;
        this.extractionFlag=flag;
        this.fileSaver=exporter;
    }

    @Override
    protected Boolean doInBackground(Void... c) {
        ByteArrayOutputStream byteArrayOutputStream= null;
        byte[] file ;
        LogManager.getLogger().log("INFO", "empezamos el " + CardFileDownloadTask.class.getName());
        try{
            try{
        		
        	
            byteArrayOutputStream=new ByteArrayOutputStream();

            EventForwarder listener=new EventForwarder(this);
            SmartCardChannel smartcard=new SmartCardChannel(this.app);
            CardSession datasession=new CardSession(listener,byteArrayOutputStream,smartcard,smartcard.getAtr());
            CardExtractor extr=new CardExtractor(datasession);

            // A max of 0 keeps the dialog indeterminate while waiting for the card, because
            // onProgressUpdate switches to a determinate bar only for a positive max.
            publishProgress(new ProgressEvent(context.getString(R.string.waiting_smartcard),null, 0,0));
             // The channel timeout is 15000 ms, that is 15 seconds, and it is set before
             // extraction starts.
             smartcard.setTimeout(15000L);
            extractionFlag.setFlag(true);
            extr.extract();  
    
            // The buffer is read only after extract returns, so the array holds the finished read.
            // An exception from extract skips delivery entirely.
            file=byteArrayOutputStream.toByteArray();
            
            fileSaver.deliver(context, file);
                
            
            
            return true;

        }catch (Throwable io){
        	// Because Throwable is caught, errors as well as exceptions from the channel, the
        	// session or the exporter all end as a false result, with the cause kept for the
        	// dialog.
        	LogManager.getLogger().logException(io);
        	error=io;
            return false;
        }
        
        
            }finally{
        	// This runs after either return above, so the flag is cleared on success and failure
        	// alike. Closing a ByteArrayOutputStream has no effect, but its IOException must still
        	// be caught.
        	extractionFlag.setFlag(false);
        	if(byteArrayOutputStream!=null){
        		try{byteArrayOutputStream.close();}catch(IOException ioe){}
        	}
        }

    }

    @Override
    public void onEvent(ProgressEvent pe)
    {
        publishProgress(pe);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        progressDialog.dismiss();

        final String title = context.getString(R.string.title_operation_finished);
        String message;
        
        

        if (result){
            message = context.getResources().getString(R.string.OperationFinishOK);

        }else{
            message=context.getResources().getString(R.string.operationerror);
            // The exception message is treated as a string key and resolved through
            // StringResources, the same lookup that formatMessage uses.
            if(error!=null)
            	message+=" "+StringResources.getString(error.getMessage());
            

        }

        final boolean doFinish = result;

        AlertDialog.Builder builder = DialogHelper.newBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                dialog.dismiss();

                if (doFinish)
                {
                   // Only a successful read closes the application when OK is pressed.
                   app.killApp();
                }
            }
        });
        AlertDialog alerta = DialogHelper.createDialog(builder);
        alerta.show();
    }

    @Override
    protected void onProgressUpdate(ProgressEvent... values)
    {
        for (final ProgressEvent pe : values)
        {
            // Control de maximo
            if (pe.getMax() > 0)
            {
                // Once a positive max arrives the bar becomes determinate, and nothing here
                // switches it back, so later events with max 0 keep a determinate bar.
                progressDialog.setIndeterminate(false);
            }

            progressDialog.setMax(pe.getMax());
            progressDialog.setProgress(pe.getProgress());
            progressDialog.setMessage(formatMessage(pe));
        }
    }

    protected String formatMessage(final ProgressEvent pe)
    {
        return StringResources.getString(pe.getMessage());
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        progressDialog.setMessage(context.getString(R.string.processing));
        progressDialog.show();
    }

}
