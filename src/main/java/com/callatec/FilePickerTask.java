/*
 * Shows a file chooser rooted at external storage and starts an upload prompt for the file the
 * user clicks. doInBackground only returns the activity it was given, so showPicker runs in
 * onPostExecute on the UI thread. Each click starts a new UriUploadPromptTask with a file URI.
 */
package com.callatec;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.callatec.report.FileChooserDialog;

import java.io.File;

public class FilePickerTask extends AsyncTask<Activity, Void,Activity> {

    private FileChooserDialog filePicker;

    private void showPicker(final Activity activity) {
        // The chooser and its click listener are built once per task instance and reused on later
        // calls.
        if(this.filePicker == null){
            File defaultPath = new File(Environment.getExternalStorageDirectory(), "");
            filePicker = new FileChooserDialog(activity, defaultPath);
            filePicker.addFileListener(new FileChooserDialog.FileClickListener() {

                @Override
                public void onFileClicked(File file) {
                    new UriUploadPromptTask(activity, Uri.fromFile(file)).execute();
                }
            });
        }
        this.filePicker.show();
    }

    @Override
    protected Activity doInBackground(Activity... voids) {
        return voids[0];

    }

    @Override
    protected void onPostExecute(Activity activity) {
        super.onPostExecute(activity);
        showPicker(activity);
    }
}
