/*
 * Shows a MoreInfo title and text in a full-screen translucent dialog that only its help button
 * can close, then calls the optional close listener.
 */
package com.callatec.opentach.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.callatec.R;
import com.callatec.x.help.HelpCloseListener;

public class MoreInfoDialog {

    /**
     * Null when built with the no-arg constructor; the button handler checks for that.
     */
    HelpCloseListener closeListener;

    public MoreInfoDialog() {
    }

    public MoreInfoDialog (HelpCloseListener closeListener) {
        this.closeListener = closeListener;
    }
	
	public void show(Context context, MoreInfo info) {
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.more_info);
        // Neither outside touches nor back can cancel, so the help button is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(info.getTitle());
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(info.getText());
	
        
        View button = dialog.findViewById(R.id.button_help);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // Dismiss first, then notify the listener if one was given.
               dialog.dismiss();
               if (closeListener != null) {
                   closeListener.onCloseHelp();
               }
            }
        });
        dialog.show();
	}
}
