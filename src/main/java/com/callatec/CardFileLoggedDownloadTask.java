/*
 * Runs one card read through ApduCardReader as an AsyncTask. onPreExecute shows a progress dialog.
 * doInBackground wires a CardSession to a byte buffer, the reader's ATR and an EventForwarder
 * around this task, runs the CardExtractor, logs the leading bytes and passes the result to the
 * DataExporter. Progress events come back through onEvent and are applied to the dialog by
 * onProgressUpdate on the UI thread. onPostExecute ends with a result dialog. The shared
 * FlagHolder reads true from just before extraction until the task finishes.
 */
package com.callatec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.callatec.usb.alcor.ApduCardReader;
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
import valrotix.util.DataUtils;

/**
 * Same flow as CardFileDownloadTask, but reads through ApduCardReader without setting a timeout,
 * and logs the first two bytes of the result.
 */
public class CardFileLoggedDownloadTask extends AsyncTask<Void, ProgressEvent,Boolean> implements EventListener
{
    private final ProgressDialog progressDialog;
    private final Context context;
    /**
     * Written only in doInBackground's catch and read by onPostExecute once the background work
     * has returned. It stays null after a successful read.
     */
    private Throwable error;
    /**
     * Raised just before extract and lowered in the finally block, so it does not stay true after
     * a failure.
     */
    private FlagHolder extractionFlag;
    
    private OpentachApplication app;
    
    private DataExporter fileSaver;

    public CardFileLoggedDownloadTask(Context context, OpentachApplication app,FlagHolder flag,DataExporter exporter)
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
        LogManager.getLogger().log("INFO", "empezamos el " + CardFileLoggedDownloadTask.class.getName());
        try{
            try{
        byteArrayOutputStream=new ByteArrayOutputStream();

            EventForwarder listener=new EventForwarder(this);
            ApduCardReader smartcard=new ApduCardReader(this.app);
            // Extracted bytes go into byteArrayOutputStream, and progress goes to the forwarder
            // built around this task.
            CardSession datasession=new CardSession(listener,byteArrayOutputStream,smartcard,smartcard.getAtr());
            CardExtractor extr=new CardExtractor(datasession);

            // This event has a max of 0, so the dialog stays indeterminate until the extraction
            // reports a positive max.
            publishProgress(new ProgressEvent(context.getString(R.string.waiting_smartcard),null, 0,0));

            // Unlike the SmartCardChannel task, no timeout is set on the reader before extraction
            // starts.
            extractionFlag.setFlag(true);
            extr.extract();  
    
            file=byteArrayOutputStream.toByteArray();
            
            // The first two bytes are logged in hex only when the array has more than two bytes. A
            // shorter or empty array skips the log and still goes to the exporter.
            if(file!=null && file.length>2)
            LogManager.getLogger().log("INFO", "File extracted, 2 first bytes: "+DataUtils.toHexByte(file[0])+" "+DataUtils.toHexByte(file[1]));
            
            fileSaver.deliver(context, file);
                
            
            
            return true;

        }catch (Throwable io){
        	// Any Throwable from the reader, the extraction or the exporter becomes a false
        	// result, and the cause is kept for the result dialog.
        	LogManager.getLogger().logException(io);
        	error=io;
            return false;
        }
        
        
            }finally{
        	// This runs after both returns, so the flag is reset on either outcome. Closing the
        	// byte buffer does nothing, but the checked IOException still has to be caught.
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
            // The exception message is looked up through StringResources as a key, the same way
            // formatMessage resolves progress messages.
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
                    // The application is closed only after a successful read, once OK is pressed.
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
                // There is no branch that makes the bar indeterminate again, so after one positive
                // max it stays determinate.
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
