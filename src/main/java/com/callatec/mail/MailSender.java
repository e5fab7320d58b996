package com.callatec.mail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a zipped download to the user's mail app through a share chooser.
 */
public class MailSender {

	public static void send(Context context, Uri zipFile) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/zip");
		intent.putExtra(Intent.EXTRA_SUBJECT, zipFile.getLastPathSegment());
		intent.putExtra(Intent.EXTRA_STREAM, zipFile);
		// The receiving app reads the file through the FileProvider Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(intent, null));
	}
}
