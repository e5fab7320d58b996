/*
 * Receives an Activity result: request code, result code and returned Intent.
 */
package com.callatec.report;

import android.content.Intent;

public interface ActivityResultListener {
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
