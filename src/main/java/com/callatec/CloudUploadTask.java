/*
 * Uploads one local file to the cloud through DefaultServerApiClient while a horizontal progress
 * dialog shows the percentage sent. UriUploadPromptTask supplies the activity, the file URI and
 * the path lookup. doInBackground resolves the URI to a File and wraps its FileInputStream in
 * ProgressInputStream, whose read callback publishes percentages that onProgressUpdate writes to
 * the dialog. onPostExecute ends with a toast, or with a dialog when the error message is
 * NOT_AVAILABLE_DATA.
 */
package com.callatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.callatec.tacho.DefaultServerApiClient;
import com.callatec.log.LogManager;
import com.callatec.util.CountingInputStream;
import com.callatec.util.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;

class CloudUploadTask  extends AsyncTask<Void, Integer, Boolean> {
    final UriUploadPromptTask promptTask;
    final String description;
    private final ProgressDialog progressDialog;
    private Throwable error = null;

    CloudUploadTask(UriUploadPromptTask task, String description) {
        this.promptTask = task;
        this.description = description;
        progressDialog = DialogHelper.createProgressDialog(promptTask.activity, R.string.title_upload_to_cloud,
                ProgressDialog.STYLE_HORIZONTAL, false, false, false);
        // The range is 0 to 100 because ProgressInputStream publishes percentages, not byte
        // counts.
        this.progressDialog.setMax(100);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean ok = false;
        File file;
        try{
            // new File(URI) accepts only absolute hierarchical file-scheme URIs and throws for
            // anything else, so content URIs fall through to the path lookup below.
            file = new File(new URI(promptTask.fileUri.toString()));
        } catch (Exception uriException) {
            // Not a file URI: resolve the path through the content resolver
            try {
                // Any failure of the MediaStore lookup, such as a missing DATA column or a null
                // cursor, ends the task with false and keeps the cause in error.
                file = new File(promptTask.getFilePath());
            } catch (Exception ex) {
                this.error = ex;
                return false;
            }
        }
        try{
            long size = file.length();
            String name = file.getName();
            // The file size is passed both as the counted length and as the total used for
            // percentages.
            InputStream fis = new ProgressInputStream(this, new FileInputStream(file), size, size);
            DefaultServerApiClient.getInstance(promptTask.activity).sendCloudFile(this.description,size,name,
                    fis);
            // This is reached only when sendCloudFile returns without throwing.
            ok = true;
        } catch (Exception ex) {
             this.error = ex;
        }

        return ok;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        progressDialog.dismiss();
        Activity context;
        final String successMessage;
        int length;
        if(success){
            context = promptTask.activity;
            successMessage = promptTask.activity.getString(R.string.FileSent);
            length = Toast.LENGTH_SHORT;
        }else{

            // This one error message gets its own dialog and an early return, so it is neither
            // logged nor shown as a toast.
            if(error != null && "NOT_AVAILABLE_DATA".equals(error.getMessage())){
                AlertDialog dialog = new AlertDialog.Builder(promptTask.activity)
                        .setMessage(R.string.cloud_need_register_message)
                        .setTitle(R.string.title_error)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                dialog.show();
                return;
            }

            LogManager.getLogger().logException(error);
            context = promptTask.activity;
            successMessage = promptTask.activity.getString(R.string.FileError);
            length = Toast.LENGTH_LONG;
        }

        Toast.makeText(context, successMessage, length).show();

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        for(Integer value:values){
           progressDialog.setProgress(value);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    class ProgressInputStream extends CountingInputStream{
        final CloudUploadTask uploadTask;
        final long totalLength;

        ProgressInputStream (CloudUploadTask parent, InputStream stream, long length, long totalLength){
            super(stream, length);
            this.uploadTask = parent;
            this.totalLength = totalLength;
        }

        @Override
        protected void onBytesRead(long bytes) {
            // The count given to the callback is scaled against totalLength and truncated by the
            // int cast. For example, 2500 of 10000 bytes gives 25.
            uploadTask.publishProgress((int) ((double) bytes * 100.0 / (double) this.totalLength));
        }
    }
}
