/*
 * Asks the user for a description of a file and then starts a CloudUploadTask for it.
 * doInBackground does nothing, so the dialog appears from onPostExecute on the UI thread. The OK
 * handler reads the entered text and passes it to uploadWithDescription. CloudUploadTask later
 * reads the activity and fileUri fields and calls getFilePath.
 */
package com.callatec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;

import com.callatec.util.DialogHelper;

public class UriUploadPromptTask extends AsyncTask<Void,Void, Void> {
    
    final Activity activity;
    final Uri fileUri;

    public UriUploadPromptTask(Activity activity, Uri fileUri) {
        this.activity = activity;
        this.fileUri = fileUri;
    }

    private void showDescriptionDialog(){
        final EditText descriptionEditText = new EditText(activity);
        descriptionEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
        descriptionEditText.setLines(1);
        descriptionEditText.setMinimumWidth(600);
            AlertDialog.Builder alert = DialogHelper.newBuilder(activity);
                alert.setTitle(activity.getString(R.string.Description));
                alert.setPositiveButton(R.string.alert_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton){
                        dialog.cancel();
                        String description = descriptionEditText.getText().toString();
                        uploadWithDescription(description);
                    }
                });
                alert.setView(descriptionEditText);
                AlertDialog alertDialog = DialogHelper.createDialog(alert);
                // Back-key cancel and outside-touch cancel are both off, and OK is the only
                // button. The dialog therefore closes only through OK, which always starts the
                // upload.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

    }

    /**
     * Queries the content resolver for the MediaStore DATA column of fileUri and returns that
     * column from the first row. The cursor is closed in the finally block even when the lookup
     * throws.
     */
    public String getFilePath() {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(fileUri, projection, null, null, null);
            // This throws IllegalArgumentException if the query result has no DATA column.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    protected void uploadWithDescription(String description){
        CloudUploadTask task = new CloudUploadTask(this,description);
        task.execute();
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        showDescriptionDialog();
    }
}
