package com.callatec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.callatec.res.StringResourceIds;
import com.callatec.res.StyleResourceIds;

/**
 * Builds alert and progress dialogs with the app's dialog style and a cleared window background.
 */
public class DialogHelper {
	 public static AlertDialog.Builder newBuilder(Context context) {
	        // Every builder from here uses the app's alert dialog style, so dialogs share one
	        // look.
	        AlertDialog.Builder builder = new AlertDialog.Builder(context, StyleResourceIds.OpentachAlertDialogStyle);
	        return builder;
	    }
	 
	 public static AlertDialog createDialog(AlertDialog.Builder dialog) {
		AlertDialog realDialog = dialog.create();
		 // The window exists only after create(), so the background can be cleared here and not on
		 // the builder.
		 realDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		 return realDialog;
	 }
	 
    /**
     * Only one body is used: message wins over items, items over view; the others are ignored when
     * an earlier one is non-null.
     */
    private static AlertDialog buildDialog(String title, String message, String[] items, final DialogInterface.OnClickListener clickListener,
    		 boolean singleChoice, int preselectedItem,
    		View view, final Context context, boolean yesNoDialog) {

        AlertDialog.Builder builder = newBuilder(context);

        builder.setTitle(title);
        if ( message != null ) {
            builder.setMessage( message );
        } else if ( items != null ) {

            // A preselectedItem of -1 leaves no item checked.
            if ( singleChoice ) {
                builder.setSingleChoiceItems(items, preselectedItem, clickListener);
            } else {
                builder.setItems(items, clickListener);
            }
        } else if ( view != null ) {
            builder.setView( view );
        }
        // The OK button is always added and only cancels the dialog; clickListener reaches list
        // items only, never the buttons.
        builder.setPositiveButton(StringResourceIds.alert_OK, new DialogInterface.OnClickListener() {
		    		          public void onClick(DialogInterface dialog, int id) {
		    		        		  dialog.cancel();
		    		          }
		    		      });
        
        // The extra button finishes the hosting Activity; with a non-Activity context it only
        // closes the dialog.
        if(yesNoDialog) {
        	builder.setNegativeButton(StringResourceIds.cancel, new DialogInterface.OnClickListener() {
		    		          public void onClick(DialogInterface dialog, int id) {
		    		        	  if(context instanceof Activity)
		    		        		  ((Activity)context).finish();
		    		          }
		    		      });
        }
        return DialogHelper.createDialog(builder);
    }

    /**
     * Create a progress dialog that cannot be canceled, uses horizontal style and shows the given text as title
     * @param context The context of the dialog
     * @param textId Resource id of the title
     * @return A progress dialog with the given properties and formated
     */
    public static ProgressDialog createProgressDialog(Context context,int textId) {
        // Shorthand with horizontal style, no cancel by back or outside touch, indeterminate
        // progress and no message.
        return createProgressDialog(
        		context, 
        		context.getString(textId), 
	        		null, 
	        		ProgressDialog.STYLE_HORIZONTAL, 
	        		false, 
	        		false,
	        		true);
    }


    /**
     * Creates a generic progress dialog using the given properties. The dialog will be formated.
     * @param context It's usually the parent activity
     * @param titleTextId Resource id of the title
     * @param messageTextId Resource id of the message
     * @param style One of the ProgressDialog.STYLE_* constants
     * @param canCancel Whether the user can cancel the dialog by pressing the back button
     * @param canCancelOnTouchOutside Whether the user can cancel the dialog by touching outside it
     * @param indeterminate Whether the progress is indeterminate
     * @return Returns the progress dialog
     */
    public static ProgressDialog createProgressDialog(Context context,int titleTextId, int messageTextId, int style, boolean canCancel, boolean canCancelOnTouchOutside, boolean indeterminate) {
        // Both ids are resolved immediately, so an invalid id throws before any dialog is created.
        return createProgressDialog(
    		context, 
    		context.getString(titleTextId), 
    		context.getString(messageTextId), 
    		style, 
    		canCancel, 
    		canCancelOnTouchOutside,
    		indeterminate);
    }

    /**
     * Creates a generic progress dialog without message using the given properties. The dialog will be formated.
     * @param context It's usually the parent activity
     * @param titleTextId Resource id of the title
     * @param style One of the ProgressDialog.STYLE_* constants
     * @param canCancel Whether the user can cancel the dialog by pressing the back button
     * @param canCancelOnTouchOutside Whether the user can cancel the dialog by touching outside it
     * @param indeterminate Whether the progress is indeterminate
     * @return Returns the progress dialog
     */
    public static ProgressDialog createProgressDialog(Context context,int titleTextId, int style, boolean canCancel, boolean canCancelOnTouchOutside, boolean indeterminate) {
        return createProgressDialog(
    		context, 
    		context.getString(titleTextId), 
    		null, 
    		style, 
    		canCancel, 
    		canCancelOnTouchOutside,
    		indeterminate);
    }

    /**
     * Create a progress dialog that cannot be canceled, uses horizontal style and shows the given title and message
     * @param context The context of the dialog
     * @param title Title to use or null for no title
     * @param message Message to show to the user or null for no message
     * @return A progress dialog with the given properties and formated
     */
    public static ProgressDialog createProgressDialog(Context context,String title, String message) {
        return createProgressDialog(
        		context, 
        		title, 
	        		message, 
	        		ProgressDialog.STYLE_HORIZONTAL, 
	        		false, 
	        		false,
	        		true);
    }


    /**
     * Creates a generic progress dialog using the given properties. The dialog will be formated.
     * @param context It's usually the parent activity
     * @param title Title to use or null for no title
     * @param message Message to show to the user or null for no message
     * @param style One of the ProgressDialog.STYLE_* constants
     * @param canCancel Whether the user can cancel the dialog by pressing the back button
     * @param canCancelOnTouchOutside Whether the user can cancel the dialog by touching outside it
     * @param indeterminate Whether the progress is indeterminate
     * @return Returns the progress dialog
     */
    public static ProgressDialog createProgressDialog(Context context,String title, String message, int style, boolean canCancel, boolean canCancelOnTouchOutside, boolean indeterminate) {
        // Same style and cleared background as the alert dialogs from createDialog.
        ProgressDialog pd = new ProgressDialog(context, StyleResourceIds.OpentachAlertDialogStyle);
        pd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        pd.setProgressStyle(style);
        
        pd.setCancelable(canCancel);
        pd.setCanceledOnTouchOutside(canCancelOnTouchOutside);
        pd.setIndeterminate(indeterminate);
        
        // A null title or message skips its setter and keeps the dialog's default.
        if ( title != null ) {
            pd.setTitle(title);
        }

        if ( message != null ) {
            pd.setMessage(message);
        }
        return pd;
    }

    /**
     * The id is resolved with the given context before showing.
     */
    public static void showMessage(int messageId, Context context, boolean cancelable) {
    	showMessage(
    			context.getString(messageId), 
    			context, 
    			cancelable);
    }
    
    public static void showMessage(String message, Context context) {
    	showMessage(
    			message, 
    			context, 
    			false);
    }
    
    /**
     * The cancelable flag is passed on as yesNoDialog, so true adds the Cancel button that
     * finishes an Activity context.
     */
    public static void showMessage(String message, Context context, boolean cancelable) {
    	showMessage(
    			null,
    			message, 
    			context, 
    			cancelable);
    }
    
    public static void showMessage(String title, String message, Context context) {
    	showMessage(
    			title,
    			message, 
    			context, 
    			false);
    }
    
    /**
     * The dialog is built with the given title, which may be null, and shown immediately; the last
     * flag decides whether the Cancel button is added.
     */
    public static void showMessage(String title, String message, Context context, boolean yesNoDialog) {
    	DialogHelper.showDialog(
    			title, 
    			message, 
    			null, 
    			null,
    			null, 
    			context,
    			yesNoDialog);
    }
    private static void showDialog(String title, String message, String[] items, final DialogInterface.OnClickListener clickListener,
    		View view, final Context context, boolean yesNoDialog) {
    	// Items appear as a plain list since singleChoice is false and nothing is preselected.
    	buildDialog(title, message, items, clickListener, false, -1, view,  context, yesNoDialog).show();
    }
    /**
     * Applies the same window background as createDialog before showing.
     */
    public static void showDialog(AlertDialog.Builder dialogBuilder){
    	createDialog(dialogBuilder).show();
    }
}
