/*
 * On a click, shows the given MoreInfo in a new dialog that has no close listener, using the
 * clicked view's context.
 */
package com.callatec.opentach.activities;

import android.view.View;

public class MoreInfoClickListener implements View.OnClickListener {

	private final MoreInfo info;
	
	public MoreInfoClickListener(MoreInfo info) {
		this.info = info;
	}
	
	@Override
	public void onClick(View v) {
		MoreInfoDialog moreInfoDialog = new MoreInfoDialog();
		moreInfoDialog.show(v.getContext(), info);
	}

}
